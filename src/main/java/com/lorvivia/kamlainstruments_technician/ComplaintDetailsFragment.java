/*
 * Lets a technician view one complaint, get a route to its address, and change its status on the
 * server. onCreateView fills the views from the arguments and wires two buttons. The map button
 * checks location permissions and providers before starting MapsActivity. The status button opens
 * a dialog whose radio group writes the shared updatedStatus field. Submit passes the remarks and
 * today's date to updateStatus, which posts them with that status and, on the expected reply,
 * rewrites statusText and may hide changeStatusButton.
 */
package com.lorvivia.kamlainstruments_technician;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.lorvivia.kamlainstruments_technician.util.GpsLocationListener;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Shows one complaint passed in through the fragment arguments and lets a technician mark it
 * Resolved or Not Resolved. The chosen status lives in the updatedStatus field until Submit, which
 * hands it to the request.
 */
public class ComplaintDetailsFragment extends Fragment {

    /**
     * Created anew by each showProgress call; the reply listeners in updateStatus dismiss whatever
     * dialog this field holds when they run.
     */
    private ProgressDialog progressDialog;
    /**
     * statusText and changeStatusButton are fields, unlike the other views, because the status
     * reply updates them after onCreateView has returned.
     */
    private TextView statusText;
    private Button changeStatusButton;
    /**
     * Null until a status is picked in the dialog. Opening the dialog and Cancel set it back to
     * null.
     */
    private String updatedStatus;

    /**
     * Posts the new status for complaint id. The status is taken from updatedStatus here, so a
     * later choice in the dialog does not change the body or the reply's handling.
     */
    private void updateStatus(final String id, final String remarks, final String date) {
        // Volley calls getParams when it builds the body, after this method has returned, which is
        // why the value is captured before the request is queued.
        final String status = updatedStatus;
        showProgress("Updating status..");
        // Form-encoded POST of four fields; the reply is read as plain text, not JSON.
        StringRequest request = new StringRequest(Request.Method.POST,
                "https://api.example/solar/dealer/update_complaint_status.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Dismissed before the activity check, so the spinner closes even when the
                        // fragment was detached while the request ran.
                        progressDialog.dismiss();
                        // Without an activity the toast helpers would have nothing to inflate
                        // their layouts with, so a late reply stops here.
                        if (getActivity() == null)
                            return;
                        // Only the exact body "Updated Successfully" counts as success; any other
                        // text, even with extra whitespace, takes the failure branch.
                        if (response.equals("Updated Successfully")) {
                            showSuccessToast("Complaint status updated.");
                            statusText.setText(status);
                            // A resolved complaint can't be changed again from this screen,
                            // matching the check in onCreateView; a Not Resolved reply keeps the
                            // button.
                            if (status.equals("Resolved")) {
                                changeStatusButton.setVisibility(View.GONE);
                            }
                        } else {
                            showFailureToast("Failed to update status, try again later.");
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network and HTTP errors end here, with the same dialog and activity handling as
                // a reply.
                error.printStackTrace();
                progressDialog.dismiss();
                if (getActivity() == null)
                    return;
                showFailureToast("Something went wrong..");
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // Keys must match what the status endpoint reads; date arrives from the Submit
                // handler in yyyy-MM-dd form.
                params.put("ID", id);
                params.put("updatedStatus", status);
                params.put("remarks", remarks);
                params.put("date", date);
                return params;
            }

            @Override
            public String getBodyContentType() {
                return "application/x-www-form-urlencoded; charset=UTF-8";
            }
        };
        // A new request queue is created from the activity for this single request.
        Volley.newRequestQueue(getActivity()).add(request);
    }

    /**
     * Spinner dialog in the CustomDialog style; each call replaces the progressDialog field.
     */
    private void showProgress(String message) {
        progressDialog = new ProgressDialog(getActivity(), R.style.CustomDialog);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage(message);
        progressDialog.show();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The host must be a Home activity, or this cast throws ClassCastException.
        Home activity = (Home) getActivity();
        activity.setTitle("Complaint Details");

        //inflate the layout
        View view = inflater.inflate(R.layout.fragment_complaints_view, container,
                false);
        final TextView nameText = (TextView) view.findViewById(R.id.textViewName);
        final TextView mobileText = (TextView) view.findViewById(R.id.textViewMobile);
        final TextView descriptionText = (TextView) view.findViewById(R.id.textViewDescription);
        final TextView addressText = (TextView) view.findViewById(R.id.textViewAddress);
        final TextView dateText = (TextView) view.findViewById(R.id.textViewDate);
        statusText = (TextView) view.findViewById(R.id.textViewStatus);
        Button mapButton = (Button) view.findViewById(R.id.mapButton);
        changeStatusButton = (Button) view.findViewById(R.id.changeStatusButton);

        final Bundle bundle = getArguments();

        // id and address are final so the click listeners below can still use them after this
        // method returns.
        final String id = bundle.getString("id");
        final String address = bundle.getString("address");
        nameText.setText("Name : " + bundle.getString("name"));
        mobileText.setText("Mobile Number : " + bundle.getString("mobile"));
        descriptionText.setText("Description : " + bundle.getString("description"));
        addressText.setText("Address : " + address);
        dateText.setText("Date : " + bundle.getString("date"));
        // Shown without a label, in the same bare form that the status reply writes back later.
        statusText.setText(bundle.getString("status"));
        // UserType comes from the same "UserID" preferences file that the other screens read the
        // user ID from.
        SharedPreferences userType = getActivity().getSharedPreferences("UserID"
                , Context.MODE_PRIVATE);
        // A null UserType counts as a technician in the check below, because && binds tighter than
        // ||; a resolved status hides the button for every user, and the status argument must be
        // present since equals is called on it.
        String type = userType.getString("UserType", null);
        // hide the status button for known non-technician users and for resolved complaints
        if (type != null && !type.equals("Technician") ||
                bundle.getString("status").equals("Resolved")) {
            changeStatusButton.setVisibility(View.GONE);
        }

        //set button listener to show path to customer location
        mapButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both fine and coarse location must already be granted; no permission request is
                // made here, and the else branch only shows a toast.
                if (ActivityCompat.checkSelfPermission(getActivity(),
                        Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
                        ActivityCompat.checkSelfPermission(getActivity(),
                                Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    GpsLocationListener gpsLocationListener = new GpsLocationListener(getActivity());
                    // The dialog below appears when either provider is off, so the map opens only
                    // when GPS and network location are both enabled.
                    LocationManager lm = (LocationManager) getActivity().getSystemService(Context
                            .LOCATION_SERVICE);

                    //check if gps and network is enabled
                    if (!gpsLocationListener.isGpsEnabled(lm) || !gpsLocationListener.isNetworkEnabled(lm)) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                        builder.setTitle("Enable GPS");
                        builder.setMessage("This app wants to use location services. \n Enable location services?");
                        builder.setPositiveButton("Enable", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Opens the system location settings; nothing reruns the check on
                                // return, so the user taps the map button again.
                                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                getActivity().startActivity(intent);
                                dialog.dismiss();
                            }
                        });
                        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        AlertDialog dialog = builder.create();
                        dialog.show();
                    } else {
                        // Starts MapsActivity in SHOW_PATH_TO_DESTINATION mode, with the unchanged
                        // address argument as destinationAddress.
                        Intent intent = new Intent(getActivity(), MapsActivity.class);
                        intent.putExtra("intent_for", "SHOW_PATH_TO_DESTINATION");
                        intent.putExtra("destinationAddress", address);
                        getActivity().startActivity(intent);
                    }
                } else {
                    Toast.makeText(getActivity(), "Please allow this to app to access your location services.",
                            Toast.LENGTH_SHORT).show();
                }

            }
        });

        changeStatusButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cleared on each opening, so a status left over from an earlier, already
                // submitted dialog can't be sent again without a new pick.
                updatedStatus = null;
                final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                LayoutInflater inflater = getActivity().getLayoutInflater();
                // Inflated with a null parent because the dialog supplies its own container
                // through setView.
                View dialogLayout = inflater.inflate(R.layout.layout_custom_alert_radio_buttons, null);

                RadioGroup radioGroup = (RadioGroup) dialogLayout.findViewById(R.id.radio_group);
                final RadioButton resolvedButton = (RadioButton) dialogLayout.findViewById(R.id.radioButtonResolved);
                final RadioButton notResolvedButton = (RadioButton) dialogLayout.findViewById(R.id.radioButtonNotResolved);
                final EditText remarksEditText = (EditText) dialogLayout.findViewById(R.id.complaintRemarksEditText);

                // The radio group is the only writer of a non-null status; a checked id that
                // matches neither button leaves the field unchanged.
                radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(RadioGroup group, int checkedId) {
                        if (R.id.radioButtonResolved == checkedId) {
                            updatedStatus = "Resolved";
                        } else if (R.id.radioButtonNotResolved == checkedId) {
                            updatedStatus = "Not Resolved";
                        }
                    }
                });


                builder.setView(dialogLayout);
                // Not cancelable, so back and outside taps do nothing and only Submit or Cancel
                // can close it.
                builder.setCancelable(false);
                // Null listeners here only create the buttons. The real handlers are attached in
                // onShow, because a builder listener would close the dialog even when no status
                // was chosen.
                builder.setPositiveButton("Submit", null);
                builder.setNegativeButton("Cancel", null);

                final AlertDialog dialog = builder.create();
                dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                    @Override
                    public void onShow(DialogInterface dialogInterface) {
                        // getButton returns the buttons only once the dialog is shown, which is
                        // why they are wired in the show listener.
                        Button positiveButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                        Button negativeButton = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
                        positiveButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Submit with nothing checked keeps the dialog open and asks for a
                                // choice.
                                if (updatedStatus != null) {
                                    // US locale keeps the digits and field order of the sent date
                                    // independent of the device locale.
                                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
                                    updateStatus(id, remarksEditText.getText().toString(),
                                            sdf.format(new Date()));
                                    // The dialog closes as soon as the request is queued; the
                                    // outcome arrives later as a toast.
                                    dialog.dismiss();
                                } else {
                                    showToast("Select complaint status");
                                }
                            }
                        });

                        negativeButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Cancel drops the pick, and the status on screen and on the
                                // server stays as it was.
                                updatedStatus = null;
                                dialog.dismiss();
                            }
                        });
                    }
                });
                dialog.show();
            }
        });

        return view;
    }

    /**
     * The three toast helpers differ only in the layout they inflate; each layout must contain a
     * custom_toast_message TextView.
     */
    public void showToast(String message) {
        Context context = getActivity();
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

    /**
     * Same as showToast, with the success layout.
     */
    public void showSuccessToast(String message) {
        Context context = getActivity();
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View layout = inflater.inflate(R.layout.custom_success_layout,
                null);
        Toast toast = new Toast(context);
        TextView text = (TextView) layout.findViewById(R.id.custom_toast_message);
        text.setText(message);
        toast.setView(layout);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.show();
    }

    /**
     * Same as showToast, with the failure layout.
     */
    public void showFailureToast(String message) {
        Context context = getActivity();
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View layout = inflater.inflate(R.layout.custom_failure_layout,
                null);
        Toast toast = new Toast(context);
        TextView text = (TextView) layout.findViewById(R.id.custom_toast_message);
        text.setText(message);
        toast.setView(layout);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.show();
    }


}
