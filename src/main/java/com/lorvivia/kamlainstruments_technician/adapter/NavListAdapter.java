/*
 * Supplies the navigation menu rows for a ListView, with labels and icons chosen by the user type
 * given to the constructor. The constructor fills two parallel arrays whose entries at the same
 * index form one row. getCount, getItem and getView all read from these arrays by position.
 * getView reuses recycled row views through a holder stored in each view's tag.
 */
package com.lorvivia.kamlainstruments_technician.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvivia.kamlainstruments_technician.R;

public class NavListAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater = null;
    /**
     * labels and icons must stay the same length; index i gives row i's text and drawable, so
     * adding a row means adding to both arrays.
     */
    String[] labels;
    int[] icons;
    public NavListAdapter(Context context, String utype){
        this.context = context;
        // Only "Dealer", "Technician" and "SuperStockist" fill the arrays. Any other value,
        // including null or empty, leaves both null, so getCount and getView need one of these
        // three types.
        if(utype!=null && !utype.isEmpty()){
            if(utype.equals("Dealer")){
                labels = new String[5];
                labels[0] = "New Customer";
                labels[1] = "View Enquiry";
                labels[2] = "Complaints";
                labels[3]= "Change Password";
                labels[4]= "About Us";
                icons = new int[5];
                icons[0] = R.drawable.profile_border;
                icons[1] = R.drawable.feedback_color;
                icons[2] = R.drawable.question;
                icons[3] = R.drawable.changepassword;
                icons[4] = R.drawable.question_box;
            }else if(utype.equals("Technician")){
                labels = new String[3];
                labels[0] = "Complaints";
                labels[1] = "Change Password";
                labels[2]= "About Us";
                icons = new int[3];
                icons[0] = R.drawable.question;
                icons[1] = R.drawable.changepassword;
                icons[2] = R.drawable.question_box;
            }else if(utype.equals("SuperStockist")){
                labels = new String[6];
                labels[0] = "New Customer";
                labels[1] = "View Enquiry";
                labels[2] = "Complaints";
                labels[3] = "Place Order";
                labels[4]= "Change Password";
                labels[5]= "About Us";
                icons = new int[6];
                icons[0] = R.drawable.profile_border;
                icons[1] = R.drawable.feedback_color;
                icons[2] = R.drawable.question;
                icons[3]= R.drawable.question;
                icons[4] = R.drawable.changepassword;
                icons[5] = R.drawable.question_box;
            }
        }
        inflater = LayoutInflater.from(this.context);
    }
    @Override
    public int getCount() {
        return labels.length;
    }

    @Override
    public Object getItem(int pos) {
        return labels[pos];
    }

    @Override
    public long getItemId(int pos) {
        // The row position doubles as its id, so an id names the same row only while the arrays
        // keep their order.
        return pos;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        NavViewHolder navViewHolder = null;
        // A null view means there is no row to recycle, so one is inflated and its holder is
        // stored in the tag. Otherwise the tag is read back, so every view passed in must have
        // come from this method.
        if(view==null) {
            view =  inflater.inflate(R.layout.nav_list_template, null);
            navViewHolder = new NavViewHolder();
            navViewHolder.icon = (ImageView) view.findViewById(R.id.menu_img);
            navViewHolder.label = (TextView) view.findViewById(R.id.mene_id);
            view.setTag(navViewHolder);
        }else {
            navViewHolder = (NavViewHolder) view.getTag();
        }
        navViewHolder.label.setText(labels[position]);
        navViewHolder.icon.setImageResource(icons[position]);
        return view;
    }

    public class NavViewHolder {
        ImageView icon;
        TextView label;
    }
}
