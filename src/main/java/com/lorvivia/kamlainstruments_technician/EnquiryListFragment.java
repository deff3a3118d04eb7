/*
 * Lists the enquiries for the signed-in user in a RecyclerView. onCreateView sets up the list view
 * and a fresh enquiries list, then calls loadEnquiries only when NetworkChecker reports a
 * connection. loadEnquiries posts the stored user ID, parses the JSON array reply into Enquiry
 * objects appended to the shared list, and hands the list to an EnquiryAdapter. A network or parse
 * failure ends in the custom toast instead.
 */
package com.lorvivia.kamlainstruments_technician;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.lorvivia.kamlainstruments_technician.adapter.EnquiryAdapter;
import com.lorvivia.kamlainstruments_technician.model.Enquiry;
import com.lorvivia.kamlainstruments_technician.util.NetworkChecker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EnquiryListFragment extends Fragment {

    RecyclerView recyclerView;
    /**
     * Filled by the reply and given whole to the adapter; onCreateView replaces it, so a new view
     * starts from an empty list.
     */
    List<Enquiry> enquiries;
    /**
     * Set inside getParams when Volley builds the request body, not when the fragment starts.
     */
    String userId;
    private ProgressDialog progressDialog;

    private void dismissProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    private void loadEnquiries() {
        showProgress("Loading...");
        // Form-encoded POST whose body must be a JSON array; a JSON object or a plain message
        // fails parsing and shows the toast.
        StringRequest jsonObjectRequest = new StringRequest(Request.Method.POST,
                "https://api.example/solar/dealer/viewenquries.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        dismissProgress();

                        try {
                            final JSONArray resultArray = new JSONArray(response);

                            // A JSONException on any item stops the loop. Items added before it
                            // stay in the list, but no adapter is set, so only the failure
                            // toast is shown.
                            for (int i = 0; i < resultArray.length(); i++) {
                                // Each item needs all nine keys; EnquiryId is read as an int and
                                // the rest as strings.
                                JSONObject obj = resultArray.getJSONObject(i);
                                enquiries.add(new Enquiry(
                                        obj.getInt("EnquiryId"),
                                        obj.getString("ProductSerialNumber"),
                                        obj.getString("Product"),
                                        obj.getString("Date"),
                                        obj.getString("DealerViewStatus"),
                                        obj.getString("AdminViewStatus"),
                                        obj.getString("Mobile"),
                                        obj.getString("Address"),
                                        obj.getString("Name")
                                ));
                            }

                            //set enquiries
                            EnquiryAdapter adapter = new EnquiryAdapter(getActivity(), enquiries);
                            // Set only after the whole array has parsed, so an empty array gives
                            // an empty list rather than the toast.
                            recyclerView.setAdapter(adapter);

                        } catch (JSONException e) {
                            e.printStackTrace();
                            showToast("Something went wrong..");
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // dismissProgress and showToast both tolerate this reply arriving after the screen
                // is gone.
                dismissProgress();
                showToast("Something went wrong..");
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // Reads the user ID stored under User at send time; it goes out under the form
                // field BillNo.
                SharedPreferences sharedPreferences = getActivity()
                        .getSharedPreferences("UserID", Context.MODE_PRIVATE);
                userId = sharedPreferences.getString("User", null);
                Map<String, String> params = new HashMap<>();
                params.put("BillNo", userId);
                return params;
            }

            @Override
            public String getBodyContentType() {
                return "application/x-www-form-urlencoded; charset=UTF-8";
            }
        };
        // A new request queue is created from the activity for this single request.
        Volley.newRequestQueue(getActivity()).add(jsonObjectRequest);
    }

    private void showProgress(String message) {
        progressDialog = new ProgressDialog(getActivity(), R.style.CustomDialog);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage(message);
        progressDialog.show();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Home activity = (Home) getActivity();
        activity.setTitle("Enquiries");

        //inflate the layout
        View view = inflater.inflate(R.layout.fragment_enquiry, container,
                false);

        // Fixed size tells the RecyclerView its own size doesn't depend on the adapter contents,
        // which lets it skip some layout passes.
        recyclerView = (RecyclerView) view.findViewById(R.id.recylcerViewEnquiry);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        enquiries = new ArrayList<>();

        NetworkChecker checker = new NetworkChecker(getActivity());
        // Offline, no request is made and only the toast shows; opening the screen again is the
        // way to retry.
        if (checker.isOnline()) {
            loadEnquiries();
        } else {
            showToast("Please check your internet connection...");
        }
        return view;
    }

    public void showToast(String message) {
        Context context = getActivity();
        // A reply that arrives after the user left this screen has no activity to show in.
        if (context == null)
            return;
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View layout = inflater.inflate(R.layout.custom_layout,
                null);
        Toast toast = new Toast(context);
        TextView text = (TextView) layout.findViewById(R.id.custom_toast_message);
        text.setText(message);
        toast.setView(layout);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.show();
    }

}
