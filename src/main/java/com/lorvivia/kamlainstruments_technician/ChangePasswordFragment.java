/*
 * Lets the logged-in user change a password on the portal. onCreateView wires the button to
 * submitChange, which checks the three fields against each other and against the user ID stored in
 * the "UserID" preferences. If they pass, it shows a spinner and, when a network exists, calls
 * changePassword. changePassword posts the serial number and new password as a form to
 * changepassword.php through Volley. Its listeners close the shared progressDialog and show a
 * success or failure toast, and a success also pops the back stack.
 */
package com.lorvivia.kamlainstruments_technician;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.HashMap;
import java.util.Map;

public class ChangePasswordFragment extends Fragment {
    /**
     * Filled from the "User" preference on each submit. It holds null when no user is stored, so
     * the serial-number check then fails.
     */
    String userId;
    private EditText serialNumberField, passwordField, newPasswordField;
    /**
     * Created by showProgressDialog before each request and dismissed by whichever Volley listener
     * fires, or directly when no network is found.
     */
    private ProgressDialog progressDialog;
    private Button changeButton;

    /**
     * Treats the device as online whenever the system reports an active network, without looking
     * further at that network's state.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null;
    }

    /**
     * Posts PSN and NEW as URL-encoded form fields; the old password is not sent. The response
     * body is not read, so any successful HTTP reply counts as a changed password and any Volley
     * error as a failure.
     */
    private void changePassword(final String psn, final String newPassword) {

        String url = "https://portal.example/solar/dealer/changepassword.php";

        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String json) {
                progressDialog.dismiss();
                // The reply can arrive after the fragment has left its activity. The toast helpers
                // need getActivity(), so the callback stops here after closing the dialog.
                if (getActivity() == null)
                    return;
                showSuccessToast("Password Changed Successfully...");
                // Returns to the previous screen once the change is reported.
                getFragmentManager().popBackStack();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                if (getActivity() == null)
                    return;
                showFailureToast("Something went wrong!");
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> parameters = new HashMap<String, String>();
                parameters.put("PSN", psn);
                parameters.put("NEW", newPassword);
                return parameters;
            }

            @Override
            public String getBodyContentType() {
                return "application/x-www-form-urlencoded; charset=UTF-8";
            }
        };
        // A new request queue is created for this single request on every call.
        Volley.newRequestQueue(getActivity()).add(request);
    }

    /**
     * Replaces the field on each call, so only the newest dialog can be dismissed through it.
     */
    private void showProgressDialog(String msg) {
        progressDialog = new ProgressDialog(this.getActivity(), R.style.CustomDialog);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage(msg);
        progressDialog.show();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ((Home) getActivity()).setTitle("Change Password");
        View view = inflater.inflate(R.layout.fragment_change_password, container, false);
        serialNumberField = (EditText) view.findViewById(R.id.ET_CHANGE_PSN);
        passwordField = (EditText) view.findViewById(R.id.ET_CHANGE_OLD_PASSWORD);
        newPasswordField = (EditText) view.findViewById(R.id.ET_CHANGE_NEW_PASSWORD);
        changeButton = (Button) view.findViewById(R.id.BTN_CHANGE_PASSWORD);

        changeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submitChange();
            }
        });
        return view;
    }

    /**
     * Checks run in order and stop at the first failure: all three fields non-empty, then the
     * serial number equal to the stored user ID, then the two password fields holding the same
     * text. For example, serial "S1" while logged in as "S1", with both password fields "abc",
     * sends PSN=S1 and NEW=abc. Serial "S2" instead clears the serial field.
     */
    public void submitChange() {
        String serialNumber = serialNumberField.getText().toString();
        String password = passwordField.getText().toString();
        String newPassword = newPasswordField.getText().toString();

        SharedPreferences preferences = getActivity().getSharedPreferences("UserID", Context.MODE_PRIVATE);
        userId = preferences.getString("User", null);

        if (!serialNumber.equals("") && !password.equals("") && !newPassword.equals("")) {
            if (serialNumber.equals(userId)) {
                // The request goes out only when the two password fields hold equal text. On a
                // mismatch both fields are cleared so the user retypes them.
                if (password.equals(newPassword)) {
                    // The dialog is opened before the network check, so the offline branch must
                    // dismiss it itself.
                    showProgressDialog("Saving the Changes...");
                    if (isNetworkAvailable())
                        changePassword(serialNumber, newPassword);
                    else {
                        progressDialog.dismiss();
                        showToast("Please check your internet connection...");
                    }
                } else {
                    showToast("Password and Confirm Password didn't matched... ");
                    newPasswordField.setText("");
                    passwordField.setText("");
                }
            } else {
                showToast("Logged user not matched with entered Product Serial Number!");
                serialNumberField.setText("");
            }
        } else {
            showToast("Fill all the fields!");
        }
    }

    /**
     * Inflates custom_layout into a long toast. showSuccessToast and showFailureToast differ from
     * this only in the layout they inflate.
     */
    public void showToast(String message) {
        Context context = getActivity();
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View layout = inflater.inflate(R.layout.custom_layout, null);
        Toast toast = new Toast(context);
        TextView tv = (TextView) layout.findViewById(R.id.custom_toast_message);
        tv.setText(message);
        toast.setView(layout);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.show();
    }

    public void showSuccessToast(String message) {
        Context context = getActivity();
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View layout = inflater.inflate(R.layout.custom_success_layout, null);
        Toast toast = new Toast(context);
        TextView tv = (TextView) layout.findViewById(R.id.custom_toast_message);
        tv.setText(message);
        toast.setView(layout);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.show();
    }

    public void showFailureToast(String message) {
        Context context = getActivity();
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View layout = inflater.inflate(R.layout.custom_failure_layout, null);
        Toast toast = new Toast(context);
        TextView tv = (TextView) layout.findViewById(R.id.custom_toast_message);
        tv.setText(message);
        toast.setView(layout);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.show();
    }
}
