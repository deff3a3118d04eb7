/*
 * Shows a list of Complaint records in a RecyclerView and opens a details screen when a row is
 * tapped. RecyclerView calls onCreateViewHolder, which delegates to createHolder to inflate a row
 * and cache its views. It then calls onBindViewHolder, which casts the holder and hands it to
 * bindComplaint. Binding fills the text views from the complaint at that position and sets a click
 * listener. The listener packs the complaint's fields into a Bundle and swaps in a
 * ComplaintDetailsFragment through the Home activity's fragment manager.
 */
package com.lorvivia.kamlainstruments_technician.adapter;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorvivia.kamlainstruments_technician.ComplaintDetailsFragment;
import com.lorvivia.kamlainstruments_technician.Home;
import com.lorvivia.kamlainstruments_technician.R;
import com.lorvivia.kamlainstruments_technician.model.Complaint;

import java.util.List;

public class ComplaintAdapter extends RecyclerView.Adapter {
    private Context context;
    /**
     * Read on every count and bind; the adapter stores the caller's list reference, so later
     * changes to that list show only after the adapter is notified.
     */
    private List<Complaint> complaints;

    public ComplaintAdapter(Context context, List<Complaint> complaints) {
        this.context = context;
        this.complaints = complaints;
    }

    @Override
    public int getItemCount() {
        return complaints.size();
    }

    /**
     * Looks up the row's child views once per inflated row, so binding a recycled row needs no
     * further findViewById calls.
     */
    class ComplaintViewHolder extends RecyclerView.ViewHolder{

        LinearLayout itemLayout;
        TextView descriptionText;
        TextView dateText;
        TextView statusText;
        TextView mobileText;
        TextView addressText;
        TextView nameText;

        public ComplaintViewHolder(View itemView) {
            super(itemView);
            itemLayout = (LinearLayout) itemView.findViewById(R.id.complaintsItemLayout);
            descriptionText = (TextView) itemView.findViewById(R.id.textViewDescription);
            dateText = (TextView) itemView.findViewById(R.id.textViewDate);
            statusText = (TextView) itemView.findViewById(R.id.textViewStatus);
            mobileText = (TextView) itemView.findViewById(R.id.textViewMobile);
            addressText = (TextView) itemView.findViewById(R.id.textViewAddress);
            nameText = (TextView) itemView.findViewById(R.id.textViewName);
        }
    }

    public ComplaintViewHolder createHolder(ViewGroup parent, int viewType) {
        // Inflated with a null parent, so the row is not attached here; RecyclerView attaches it
        // later.
        View view = LayoutInflater.from(context).inflate(R.layout.view_complaints, null);
        ComplaintViewHolder complaintViewHolder = new ComplaintViewHolder(view);
        return complaintViewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever returns a ComplaintViewHolder.
        bindComplaint((ComplaintViewHolder) holder, position);
    }

    /**
     * Position must lie between 0 and getItemCount() - 1, as RecyclerView supplies. Date, mobile,
     * address and name get fixed label prefixes, while description and status are shown as given.
     */
    public void bindComplaint(final ComplaintViewHolder complaintViewHolder, int position) {
        final Complaint complaint = complaints.get(position);
        complaintViewHolder.descriptionText.setText(complaint.getDescription());
        complaintViewHolder.dateText.setText("Date     :"+complaint.getDate());
        complaintViewHolder.statusText.setText(complaint.getStatus());
        complaintViewHolder.mobileText.setText("Mobile   :"+complaint.getMobile());
        complaintViewHolder.addressText.setText("Address  :"+complaint.getAddress());
        complaintViewHolder.nameText.setText("Name      :"+complaint.getName());
        // The listener captures this complaint, so a recycled row gets a new listener on each bind
        // and opens the record it currently shows.
        complaintViewHolder.itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle args = new Bundle();
                // Every value is passed as a string; the id is converted with String.valueOf, so
                // the details fragment must read it back as a string.
                args.putString("id", String.valueOf(complaint.getId()));
                args.putString("date", complaint.getDate());
                args.putString("name", complaint.getName());
                args.putString("status", complaint.getStatus());
                args.putString("mobile", complaint.getMobile());
                args.putString("address", complaint.getAddress());
                args.putString("description", complaint.getDescription());
                // The context must be the Home activity, since it is cast to Home to reach the
                // fragment manager. Replacing content_frame and adding the transaction to the back
                // stack under "root_tag" lets Back return to the list, with enter, exit and their
                // pop animations.
                ComplaintDetailsFragment detailsFragment = new ComplaintDetailsFragment();
                detailsFragment.setArguments(args);
                ((Home) context).getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.enter, R.anim.exit, R.anim.pop_enter, R.anim.pop_exit)
                        .replace(R.id.content_frame, detailsFragment).addToBackStack("root_tag").commit();
            }
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }
}
