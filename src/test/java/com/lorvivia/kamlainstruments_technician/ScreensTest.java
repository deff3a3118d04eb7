/*
 * Opens the login and home screens under Robolectric and drives their menus, back press and logout
 * without involving the server. Each test starts its own activity; the home screens are started as
 * the technician tech1.
 */
package com.lorvivia.kamlainstruments_technician;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.support.v7.widget.Toolbar;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(AppTestRunner.class)
public class ScreensTest {

    @Test
    public void backOnLoginAsksAndYesFinishes() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.onBackPressed();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        // Pressing the positive button of the latest alert dialog must finish the login activity.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Ui.idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void homeShowsTechnicianMenuAndOpensEntries() {
        Home home = Ui.startHome("tech1", "Technician");
        assertNotNull(((Toolbar) home.findViewById(R.id.toolbar)));
        ListView list = home.findViewById(R.id.list);
        // The technician's drawer lists three entries, and ComplaintsFragment fills the content
        // frame before any entry has been chosen.
        assertEquals(3, list.getAdapter().getCount());
        assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof ComplaintsFragment);
        Ui.openEntry(home, "Change Password");
        assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof ChangePasswordFragment);
        assertEquals("Change Password", home.getTitle().toString());
    }

    @Test
    public void logoutClearsUserAndOpensLogin() {
        Home home = Ui.startHome("tech1", "Technician");
        home.onOptionsItemSelected(new RoboMenuItem(R.id.action_logout));
        // Logout must remove User from the UserID preferences, start MainActivity and finish Home.
        assertNull(home.getSharedPreferences("UserID", 0).getString("User", null));
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(home.isFinishing());
    }

    @Test
    public void aboutUsShowsAboutScreen() {
        Home home = Ui.startHome("tech1", "Technician");
        Ui.openEntry(home, "About Us");
        assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof AboutFragment);
        assertEquals("About Us", home.getTitle().toString());
    }
}
