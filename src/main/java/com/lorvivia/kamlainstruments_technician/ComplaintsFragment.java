/*
 * Lists the complaints for the logged-in user. onCreateView sets up a vertical RecyclerView, opens
 * a spinner, requests location permission and shows a one-time hint about opening the customer's
 * location. When NetworkChecker reports the device online, it calls loadComplaints. loadComplaints
 * posts UserID and UserType from the "UserID" preferences to viewcomplaints.php. The reply is a
 * JSON array whose objects become Complaint items handed to a ComplaintAdapter, and whichever path
 * ends the load closes the shared progressDialog.
 */
package com.lorvivia.kamlainstruments_technician;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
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
import com.lorvivia.kamlainstruments_technician.adapter.ComplaintAdapter;
import com.lorvivia.kamlainstruments_technician.model.Complaint;
import com.lorvivia.kamlainstruments_technician.util.LocationPermissionHelper;
import com.lorvivia.kamlainstruments_technician.util.NetworkChecker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ComplaintsFragment extends Fragment {
    RecyclerView recyclerView;
    /**
     * Created empty in onCreateView and filled only by the response listener. Rows are appended,
     * so the list must be recreated before each load.
     */
    List<Complaint> complaints;
    private String userId;
    private ProgressDialog progressDialog;

    /**
     * Stores "YES" under LocationAlertShown only when OK is pressed. Closing the dialog any other
     * way leaves the flag unset, so the hint appears again on the next visit.
     */
    private void showLocationAlert(final SharedPreferences preferences) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
        dialogBuilder.setTitle("Customer's Location:");
        dialogBuilder.setMessage("Click on complaint to show customer's location on google map.");
        dialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                SharedPreferences.Editor editor = preferences.edit();
                editor.putString("LocationAlertShown", "YES");
                // commit writes synchronously, so the flag is saved before the dialog closes.
                editor.commit();
                dialogInterface.dismiss();
            }
        });
        AlertDialog alertDialog = dialogBuilder.create();
        alertDialog.show();
    }

    /**
     * The request runs asynchronously, and the adapter is only attached in the response listener,
     * so the list stays empty until the reply arrives.
     */
    private void loadComplaints() {
        String url = "https://portal.example/solar/dealer/viewcomplaints.php";

        StringRequest request = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        progressDialog.dismiss();
                        try {
                            // The body must be a top-level JSON array. An object or an empty body
                            // throws JSONException and lands in the catch below.
                            JSONArray jsonArray = new JSONArray(response);
                            for (int i = 0; i < jsonArray.length(); i++) {

                                JSONObject object = jsonArray.getJSONObject(i);

                                // getInt and getString throw if a key is absent, and "Description
                                // " includes a trailing space that the server key has to match.
                                // The argument order must match the Complaint constructor.
                                Complaint complaint = new Complaint(
                                        object.getInt("ID"),
                                        object.getString("BillNo"),
                                        object.getString("ComplaintDate"),
                                        object.getString("ComplaintStatus"),
                                        object.getString("Description "),
                                        object.getString("Mobile"),
                                        object.getString("Address"),
                                        object.getString("Name")
                                );
                                complaints.add(complaint);
                            }
                            // The adapter is built once, after every row has parsed. A failure
                            // part way leaves the rows added so far in complaints, but none of
                            // them are shown.
                            ComplaintAdapter adapter = new ComplaintAdapter(ComplaintsFragment.this.getActivity(), complaints);
                            recyclerView.setAdapter(adapter);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            showToast("Something went wrong..");
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Network failures and error status codes both end here.
                        error.printStackTrace();
                        progressDialog.dismiss();
                        showToast("Something went wrong..");
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {

                SharedPreferences preferences = ComplaintsFragment.this.getActivity().getSharedPreferences("UserID", Context.MODE_PRIVATE);
                userId = preferences.getString("User", null);
                String userType = preferences.getString("UserType", null);

                Map<String, String> params = new HashMap<String, String>();
                params.put("UserID", userId);
                params.put("UserType", userType);
                return params;
            }

            @Override
            public String getBodyContentType() {
                return "application/x-www-form-urlencoded; charset=UTF-8";
            }
        };

        Volley.newRequestQueue(getActivity()).add(request);
    }

    /**
     * Replaces the field on each call, so the dismissals in this class act on the latest dialog.
     */
    private void showProgressDialog(String msg) {
        progressDialog = new ProgressDialog(getActivity(), R.style.CustomDialog);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage(msg);
        progressDialog.show();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ((Home) getActivity()).setTitle("Complaints");
        View view = inflater.inflate(R.layout.fragment_complaints, container, false);

        recyclerView = (RecyclerView) view.findViewById(R.id.recylcerView);
        // Fixed size lets the RecyclerView skip re-measuring itself when item content changes.
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        // Opened before the network check, so the offline branch dismisses it directly.
        showProgressDialog("Loading...");

        complaints = new ArrayList<>();

        // Asked on every creation. The result is not checked here, and the complaint list loads
        // either way.
        LocationPermissionHelper locationPermissionHelper = new LocationPermissionHelper(getActivity());
        locationPermissionHelper.requestLocationPermission();

        SharedPreferences preferences = getActivity().getSharedPreferences("UserID", Context.MODE_PRIVATE);
        // Shows the hint when the flag is missing or holds anything other than "YES".
        if (preferences.getString("LocationAlertShown", null) == null
                || !preferences.getString("LocationAlertShown", null).equals("YES"))
            showLocationAlert(preferences);

        if (new NetworkChecker(getActivity()).isOnline()) {
            loadComplaints();
        } else {
            progressDialog.dismiss();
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
        View layout = inflater.inflate(R.layout.custom_layout, null);
        Toast toast = new Toast(context);
        TextView tv = (TextView) layout.findViewById(R.id.custom_toast_message);
        tv.setText(message);
        toast.setView(layout);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.show();
    }
}
