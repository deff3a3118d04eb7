/*
 * Main screen after login. It sets up the toolbar, a navigation drawer and a list whose entries
 * come from the UserType saved in shared preferences, shows the complaints screen first, and swaps
 * fragments into content_frame when a list entry is tapped. The tapped label is looked up in
 * menuItems by row position, so the list adapter and menuItems must agree for the same user type.
 * The options menu's logout entry clears the saved login and returns to MainActivity.
 */
package com.lorvivia.kamlainstruments_technician;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.lorvivia.kamlainstruments_technician.adapter.NavListAdapter;
import com.lorvivia.kamlainstruments_technician.util.ExitDialog;

public class Home extends android.support.v7.app.AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {
    /**
     * Stays null when UserType is absent or is not one of the three names checked in onCreate.
     */
    private String[] menuItems;
    private String userType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        Drawable drawable = getResources().getDrawable(R.drawable.button_bg_img);
        getSupportActionBar().setBackgroundDrawable(drawable);
        // MainActivity writes this key only after a successful Technician login, and the logout
        // action below clears it.
        this.userType = getSharedPreferences("UserID", Context.MODE_PRIVATE).getString("UserType", null);
        // The side menu entries depend on the logged-in user's type.
        if (this.userType != null && !this.userType.isEmpty()) {
            if (this.userType.equals("Dealer")) {
                this.menuItems = new String[]{"New Customer", "View Enquiry", "Complaints", "Change Password", "About Us"};
            } else if (this.userType.equals("Technician")) {
                this.menuItems = new String[]{"Complaints", "Change Password", "About Us"};
            } else if (this.userType.equals("SuperStockist")) {
                this.menuItems = new String[]{"New Customer", "View Enquiry", "Complaints", "Place Order", "Change Password", "About Us"};
            }
        }
        final DrawerLayout drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        android.support.v7.app.ActionBarDrawerToggle drawerToggle = new android.support.v7.app.ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawerLayout.setDrawerListener(drawerToggle);
        // Brings the toolbar's drawer icon in line with whether the drawer is currently open.
        drawerToggle.syncState();
        ((NavigationView) findViewById(R.id.navigation)).setNavigationItemSelectedListener(this);
        final ListView listView = (ListView) findViewById(R.id.list);
        // The adapter is built from the same userType, so its rows must match menuItems position
        // for position.
        listView.setAdapter(new NavListAdapter(this, this.userType));
        ComplaintsFragment complaintsFragment = new ComplaintsFragment();
        // Unlike the other screens, this chain and the Complaints menu case have no "root_tag"
        // call. A recreated activity keeps the fragment it restores.
        if (savedInstanceState == null)
            getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.enter, R.anim.exit, R.anim.pop_enter, R.anim.pop_exit).replace(R.id.content_frame, complaintsFragment).commit();
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Reads the label by row position; for a Technician, for example, position 1 gives
                // "Change Password".
                String selectedItem = Home.this.menuItems[position];
                // Every screen below is pushed under the same name "root_tag", so this inclusive
                // pop clears them first. At most one menu screen then sits above the base screen.
                Home.this.getSupportFragmentManager().popBackStack("root_tag", FragmentManager.POP_BACK_STACK_INCLUSIVE);
                switch (selectedItem) {
                    case "Complaints": {
                        ComplaintsFragment complaintsFragment2 = new ComplaintsFragment();
                        // Not added to the back stack, so Complaints becomes the new base screen.
                        Home.this.getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.enter, R.anim.exit, R.anim.pop_enter, R.anim.pop_exit).replace(R.id.content_frame, complaintsFragment2).commit();
                        break;
                    }
                    case "New Customer": {
                        NewCustomerFragment newCustomerFragment = new NewCustomerFragment();
                        // Added under "root_tag" so that the next menu tap can pop it.
                        Home.this.getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.enter, R.anim.exit, R.anim.pop_enter, R.anim.pop_exit).replace(R.id.content_frame, newCustomerFragment).addToBackStack("root_tag").commit();
                        break;
                    }
                    case "View Enquiry": {
                        EnquiryListFragment enquiryListFragment = new EnquiryListFragment();
                        Home.this.getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.enter, R.anim.exit, R.anim.pop_enter, R.anim.pop_exit).replace(R.id.content_frame, enquiryListFragment).addToBackStack("root_tag").commit();
                        break;
                    }
                    case "Change Password": {
                        ChangePasswordFragment changePasswordFragment = new ChangePasswordFragment();
                        Home.this.getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.enter, R.anim.exit, R.anim.pop_enter, R.anim.pop_exit).replace(R.id.content_frame, changePasswordFragment).addToBackStack("root_tag").commit();
                        break;
                    }
                    case "About Us": {
                        AboutFragment aboutFragment = new AboutFragment();
                        Home.this.getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.enter, R.anim.exit, R.anim.pop_enter, R.anim.pop_exit).replace(R.id.content_frame, aboutFragment).addToBackStack("root_tag").commit();
                        break;
                    }
                    case "Place Order": {
                        AboutFragment aboutFragment2 = new AboutFragment();
                        Home.this.getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.enter, R.anim.exit, R.anim.pop_enter, R.anim.pop_exit).replace(R.id.content_frame, aboutFragment2).addToBackStack("root_tag").commit();
                        break;
                    }
                    default:
                        break;
                }
                ((DrawerLayout) Home.this.findViewById(R.id.drawer_layout)).closeDrawer(GravityCompat.START);
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Supplies the menu that holds action_logout, which onOptionsItemSelected handles.
        getMenuInflater().inflate(R.menu.home, menu);
        return true;
    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        // An open drawer takes the Back press first.
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        } else if (getFragmentManager().getBackStackEntryCount() > 0) {
            // With entries on the back stack, Back opens ExitDialog instead of returning to the
            // previous screen.
            new ExitDialog(this).show();
        } else {
            // Otherwise the default Back handling runs.
            super.onBackPressed();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_logout) {
            // Clears every key in the "UserID" preferences, User and UserType included.
            SharedPreferences.Editor edit = getApplicationContext().getSharedPreferences("UserID", Context.MODE_PRIVATE).edit();
            edit.clear();
            // commit writes synchronously, so the cleared values are stored before MainActivity
            // starts.
            edit.commit();
            // Home is finished so that it does not remain behind the login screen.
            finish();
            startActivity(new Intent(this, MainActivity.class));
        }
        // Returns super's result for every item, logout included.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Every navigation item selection runs the same drawer call.
        ((DrawerLayout) findViewById(R.id.drawer_layout)).closeDrawer(GravityCompat.START);
        // Returning true shows the item as the selected one.
        return true;
    }
}
