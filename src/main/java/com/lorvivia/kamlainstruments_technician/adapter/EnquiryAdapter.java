/*
 * Shows a read-only list of Enquiry records in a RecyclerView. onCreateViewHolder delegates to
 * createHolder, which inflates one row and caches its text views. onBindViewHolder casts the
 * holder and passes it to bindEnquiry, which writes each field with a label prefix. Rows have no
 * click handling.
 */
package com.lorvivia.kamlainstruments_technician.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorvivia.kamlainstruments_technician.R;
import com.lorvivia.kamlainstruments_technician.model.Enquiry;

import java.util.List;

public class EnquiryAdapter extends RecyclerView.Adapter {
    private Context context;
    private List<Enquiry> enquiries;

    public EnquiryAdapter(Context context, List<Enquiry> enquiries) {
        this.context = context;
        this.enquiries = enquiries;
    }

    @Override
    public int getItemCount() {
        return enquiries.size();
    }

    /**
     * Product and serial number reuse the ids textViewDescription and textViewDate, and the status
     * texts use textDealerViewStatus and textAdminViewStatus, so the row layout must define all of
     * these ids.
     */
    class EnquiryViewHolder extends RecyclerView.ViewHolder{

        TextView productText;
        TextView serialText;
        TextView mobileText;
        TextView addressText;
        TextView nameText;
        TextView dealerText;
        TextView adminText;

        public EnquiryViewHolder(View itemView) {
            super(itemView);
            productText = (TextView) itemView.findViewById(R.id.textViewDescription);
            serialText = (TextView) itemView.findViewById(R.id.textViewDate);
            mobileText = (TextView) itemView.findViewById(R.id.textViewMobile);
            addressText = (TextView) itemView.findViewById(R.id.textViewAddress);
            nameText = (TextView) itemView.findViewById(R.id.textViewName);
            dealerText = (TextView) itemView.findViewById(R.id.textDealerViewStatus);
            adminText = (TextView) itemView.findViewById(R.id.textAdminViewStatus);
        }
    }

    public EnquiryViewHolder createHolder(ViewGroup parent, int viewType) {
        // Inflated with a null parent; RecyclerView attaches the row itself.
        View view = LayoutInflater.from(context).inflate(R.layout.view_enquries, null);
        EnquiryViewHolder enquiryViewHolder = new EnquiryViewHolder(view);
        return enquiryViewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because createHolder only ever returns an EnquiryViewHolder.
        bindEnquiry((EnquiryViewHolder) holder, position);
    }

    /**
     * Each field is prefixed with a fixed label, so a null value from the model shows as the text
     * null after its label. Position must lie within the list, as RecyclerView supplies.
     */
    public void bindEnquiry(final EnquiryViewHolder enquiryViewHolder, int position) {
        final Enquiry enquiry = enquiries.get(position);
        enquiryViewHolder.productText.setText("Product: "+enquiry.getProduct());
        enquiryViewHolder.serialText.setText("Product Serial Number: "+enquiry.getSerialNumber());
        enquiryViewHolder.mobileText.setText("Mobile   : "+enquiry.getMobile());
        enquiryViewHolder.addressText.setText("Address  : "+enquiry.getAddress());
        enquiryViewHolder.nameText.setText("Name      : "+enquiry.getName());
        enquiryViewHolder.dealerText.setText("Dealer : "+enquiry.getDealerStatus());
        enquiryViewHolder.adminText.setText("Admin : "+enquiry.getAdminStatus());
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }
}
