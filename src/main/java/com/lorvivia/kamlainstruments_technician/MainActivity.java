/*
 * Login screen with two forms in one layout, a sign-in form and a forgot-password form, and
 * onClick shows one at a time. Sign-in reads the two fields, runs LoginClient on an AsyncTask
 * worker thread to POST them, and parses the JSON reply. Only a "SUCCESS" result for a
 * "Technician" user saves the user in the "UserID" preferences and opens Home. The forgot-password
 * form sends its ID through a Volley POST and reports the outcome with a toast. LoginClient keeps
 * its connection objects, buffer and reply in fields of this activity rather than in locals.
 */
package com.lorvivia.kamlainstruments_technician;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.lorvivia.kamlainstruments_technician.util.ExitDialog;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends android.support.v7.app.AppCompatActivity implements View.OnClickListener {
    /**
     * Set by LoginClient on the background thread while a login request runs.
     */
    BufferedReader reader;
    String loginResponse;
    String encodedParams;
    BufferedWriter writer;
    OutputStream outputStream;
    private LinearLayout loginLayout;
    private LinearLayout forgotPasswordLayout;
    EditText userIdInput;
    EditText passwordInput;
    EditText forgotUserIdInput;
    Button loginButton;
    URL url;
    ProgressDialog progressDialog;
    /**
     * Written by validateInputs and read by onClick straight after it.
     */
    boolean inputsValid;
    /**
     * Only sendLoginRequest overwrites this. A request that throws sets it to "Something Went Wrong".
     */
    String response = "";
    LoginClient loginClient = new LoginClient();
    /**
     * Reused for every login; each run overwrites the same two keys.
     */
    HashMap<String, String> loginParams = new HashMap<>();
    /**
     * Shared buffer that encodeParams empties before each use.
     */
    StringBuilder paramsBuilder = new StringBuilder();
    String userId;
    String password;

    /**
     * Sends params as a form-encoded POST through Volley. Both listeners run on the main thread,
     * hide the spinner and show exactly one toast.
     */
    private void requestPasswordReset(final Map<String, String> params) {
        showProgress("Requesting password, please wait...");
        StringRequest request = new StringRequest(Request.Method.POST, "https://portal.example/solar/dealer/forgot_password_request.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String result) {
                MainActivity.this.hideProgress();
                try {
                    // Expects an object with a "result" string. Success is a substring match on
                    // the server's text, so this literal must match that text character for
                    // character.
                    if (new JSONObject(result).getString("result").contains("Message Succesfully Sent")) {
                        MainActivity.this.showSuccessToast("Your request for password has been sent successfully, you will soon get a SMS.");
                    } else {
                        MainActivity.this.showFailureToast("Something went wrong");
                    }
                } catch (JSONException e) {
                    // A reply that is not such an object lands here and gets the same failure
                    // toast as a server message that does not match.
                    e.printStackTrace();
                    MainActivity.this.showFailureToast("Something went wrong");
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                MainActivity.this.hideProgress();
                MainActivity.this.showFailureToast("Something went wrong");
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // Volley form-encodes this map as the request body.
                return params;
            }

            @Override
            public String getBodyContentType() {
                return "application/x-www-form-urlencoded; charset=UTF-8";
            }
        };
        // A new request queue is created for each request.
        Volley.newRequestQueue(this).add(request);
    }

    private void showProgress(String message) {
        // Each call builds a new dialog and replaces the field, so hideProgress reaches only the
        // latest one.
        this.progressDialog = new ProgressDialog(this, R.style.CustomDialog);
        this.progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        this.progressDialog.setMessage(message);
        this.progressDialog.show();
    }

    private void hideProgress() {
        // The null check covers a call made before any showProgress.
        if (this.progressDialog != null) {
            this.progressDialog.dismiss();
        }
    }

    public void showToast(String message) {
        // Uses the neutral custom_layout, unlike the success and failure variants below.
        Context applicationContext = getApplicationContext();
        View inflate = getLayoutInflater().inflate(R.layout.custom_layout, null);
        Toast toast = new Toast(applicationContext);
        ((TextView) inflate.findViewById(R.id.custom_toast_message)).setText(message);
        toast.setView(inflate);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.show();
    }

    public void login(final String user, final String pass) {
        // onPreExecute and onPostExecute run on the UI thread and doInBackground on a worker
        // thread, so only the network call leaves the UI thread.
        class LoginActivityAsyncTask extends AsyncTask<String, Void, String> {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                MainActivity.this.showProgress("Logging in. Please wait.");
            }

            @Override
            protected String doInBackground(String... params) {
                // params holds user and pass in the order they were passed to execute.
                MainActivity.this.loginParams.put("UserID", params[0]);
                MainActivity.this.loginParams.put("Password", params[1]);
                MainActivity.this.loginResponse = MainActivity.this.loginClient.sendLoginRequest(MainActivity.this.loginParams);
                return MainActivity.this.loginResponse;
            }

            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);
                // onPreExecute always ran showProgress first, so the dialog field is set here.
                MainActivity.this.progressDialog.dismiss();
                // "Something Went Wrong" is the string LoginClient returns for any status other
                // than 200 and for a failed request. A reply without a first line gives null.
                if (result != null && !result.equals("Something Went Wrong")) {
                    try {
                        // Expects an array whose first object has "result" and "UserType". A
                        // missing key throws JSONException, which shows the failure toast.
                        JSONArray jSONArray = new JSONArray(result);
                        JSONObject jSONObject = jSONArray.getJSONObject(0);
                        String loginResult = jSONObject.getString("result");
                        // A reply such as [{"result":"SUCCESS","UserType":"Technician"}] passes
                        // both checks below and opens Home.
                        String userType = jSONObject.getString("UserType");
                        // Only technician accounts may log in to this app.
                        if (userType == null || userType.isEmpty() || !userType.equals("Technician")) {
                            MainActivity.this.showToast("Invalid Username or Password Please Try Again");
                        } else if (loginResult.equalsIgnoreCase("SUCCESS")) {
                            Intent intent = new Intent(MainActivity.this, Home.class);
                            SharedPreferences.Editor edit = MainActivity.this.getApplicationContext().getSharedPreferences("UserID", Context.MODE_PRIVATE).edit();
                            edit.putString("User", user);
                            edit.putString("UserType", userType);
                            // commit stores the values synchronously, before Home starts and reads
                            // UserType.
                            edit.commit();
                            intent.putExtra("", user);
                            MainActivity.this.startActivity(intent);
                            // Login is finished so that it does not stay under Home.
                            MainActivity.this.finish();
                        } else {
                            MainActivity.this.showToast("Invalid Username or Password Please Try Again");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        MainActivity.this.showFailureToast("Something Went Wrong");
                    }
                } else {
                    MainActivity.this.showFailureToast("Something Went Wrong");
                }
            }
        }
        // user and pass go in as execute arguments, while onPostExecute saves the captured user.
        new LoginActivityAsyncTask().execute(user, pass);
    }

    public void showSuccessToast(String message) {
        View inflate = getLayoutInflater().inflate(R.layout.custom_success_layout, null);
        Toast toast = new Toast(this);
        ((TextView) inflate.findViewById(R.id.custom_toast_message)).setText(message);
        toast.setView(inflate);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.show();
    }

    public void showFailureToast(String message) {
        View inflate = getLayoutInflater().inflate(R.layout.custom_failure_layout, null);
        Toast toast = new Toast(this);
        ((TextView) inflate.findViewById(R.id.custom_toast_message)).setText(message);
        toast.setView(inflate);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.show();
    }

    /**
     * Only emptiness is checked, so a field holding a single space counts as filled.
     */
    public void validateInputs() {
        this.userId = this.userIdInput.getText().toString();
        this.password = this.passwordInput.getText().toString();
        if (TextUtils.isEmpty(this.userId) || TextUtils.isEmpty(this.password)) {
            this.inputsValid = false;
        } else {
            this.inputsValid = true;
        }
    }

    @Override
    public void onBackPressed() {
        // Back on either form opens ExitDialog instead of closing the activity.
        new ExitDialog(this).show();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.BTN_FORGOT_PASSWORD:
                Animation loadAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.pop_exit);
                // Only one form takes up space at a time.
                this.loginLayout.setVisibility(View.GONE);
                this.loginLayout.setAnimation(loadAnimation);
                Animation loadAnimation2 = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.pop_enter);
                this.forgotPasswordLayout.setVisibility(View.VISIBLE);
                this.forgotPasswordLayout.setAnimation(loadAnimation2);
                return;
            case R.id.BTN_FORGOT_PASSWORD_SUBMIT:
                String forgotUserId = this.forgotUserIdInput.getText().toString();
                // An empty ID sends nothing and shows no message.
                if (forgotUserId != null && !forgotUserId.isEmpty()) {
                    HashMap<String, String> params = new HashMap<>();
                    params.put("UserID", forgotUserId);
                    requestPasswordReset(params);
                    return;
                }
                return;
            case R.id.BTN_FORGOT_PASSWORD_TO_LOGIN:
                Animation loadAnimation3 = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.pop_exit);
                this.forgotPasswordLayout.setVisibility(View.GONE);
                this.forgotPasswordLayout.setAnimation(loadAnimation3);
                Animation loadAnimation4 = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.pop_enter);
                this.loginLayout.setVisibility(View.VISIBLE);
                this.loginLayout.setAnimation(loadAnimation4);
                return;
            case R.id.BTN_LOGIN_SIGNIN:
                // Must run first, because it fills userId, password and inputsValid, which the
                // next lines read.
                validateInputs();
                if (this.inputsValid) {
                    login(this.userId, this.password);
                    return;
                } else {
                    showToast("Please fill all form fields.");
                    return;
                }
            default:
                return;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Drawable drawable = getResources().getDrawable(R.drawable.button_bg_img);
        // getSupportActionBar must be non-null here, which depends on the activity theme providing
        // an action bar.
        getSupportActionBar().setBackgroundDrawable(drawable);
        this.loginLayout = (LinearLayout) findViewById(R.id.LAYOUT_LOGIN);
        this.forgotPasswordLayout = (LinearLayout) findViewById(R.id.LAYOUT_PASSWORD);
        this.userIdInput = (EditText) findViewById(R.id.ET_LOGIN_EMAIL_ID);
        this.forgotUserIdInput = (EditText) findViewById(R.id.ET_FORGOT_MOBILE_NO);
        this.passwordInput = (EditText) findViewById(R.id.ET_LOGIN_PASSWORD);
        this.loginButton = (Button) findViewById(R.id.BTN_LOGIN_SIGNIN);
        Button forgotPasswordButton = (Button) findViewById(R.id.BTN_FORGOT_PASSWORD);
        Button forgotSubmitButton = (Button) findViewById(R.id.BTN_FORGOT_PASSWORD_SUBMIT);
        Button backToLoginButton = (Button) findViewById(R.id.BTN_FORGOT_PASSWORD_TO_LOGIN);
        // All four buttons share onClick, which tells them apart by view id.
        this.loginButton.setOnClickListener(this);
        forgotPasswordButton.setOnClickListener(this);
        forgotSubmitButton.setOnClickListener(this);
        backToLoginButton.setOnClickListener(this);
    }

    /**
     * Non-static inner class, so each call reads and writes the enclosing activity's fields.
     */
    public class LoginClient {
        public LoginClient() {
        }

        // Posts the form-encoded parameters and returns the first line of the reply.
        public String sendLoginRequest(HashMap<String, String> params) {
            try {
                MainActivity.this.url = new URL("https://portal.example/solar/dealer/login.php");
                HttpURLConnection httpURLConnection = (HttpURLConnection) MainActivity.this.url.openConnection();
                // Connect and read each time out after 12000 ms, that is 12 seconds; a timeout
                // throws into the catch below.
                httpURLConnection.setReadTimeout(12000);
                httpURLConnection.setConnectTimeout(12000);
                httpURLConnection.setRequestMethod("POST");
                httpURLConnection.setDoInput(true);
                httpURLConnection.setDoOutput(true);
                MainActivity.this.outputStream = httpURLConnection.getOutputStream();
                MainActivity.this.writer = new BufferedWriter(new OutputStreamWriter(MainActivity.this.outputStream, "UTF-8"));
                MainActivity.this.writer.write(encodeParams(params));
                MainActivity.this.writer.flush();
                MainActivity.this.writer.close();
                MainActivity.this.outputStream.close();
                // Only status 200 is read; any other status yields "Something Went Wrong", which
                // onPostExecute checks for.
                if (httpURLConnection.getResponseCode() == 200) {
                    MainActivity.this.reader = new BufferedReader(new InputStreamReader(httpURLConnection.getInputStream()));
                    // Only the first line of the body is kept, so the JSON reply must fit on one
                    // line.
                    MainActivity.this.response = MainActivity.this.reader.readLine();
                } else {
                    MainActivity.this.response = "Something Went Wrong";
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Any exception, including a timeout or a failed connect, yields the same string.
                MainActivity.this.response = "Something Went Wrong";
            }
            // Returns the shared field, just set by one of the branches above.
            return MainActivity.this.response;
        }

        /**
         * Empties the builder, then appends one "&key=value" pair per entry, each part URL-encoded
         * as UTF-8. For example {UserID=a b} gives "&UserID=a+b". Pair order follows HashMap
         * iteration and is not fixed.
         */
        public String encodeParams(HashMap<String, String> params) throws UnsupportedEncodingException {
            MainActivity.this.paramsBuilder.setLength(0);
            for (Map.Entry<String, String> entry : params.entrySet()) {
                MainActivity.this.paramsBuilder.append("&");
                MainActivity.this.paramsBuilder.append(URLEncoder.encode(entry.getKey(), "UTF-8"));
                MainActivity.this.paramsBuilder.append("=");
                MainActivity.this.paramsBuilder.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
            }
            MainActivity.this.encodedParams = MainActivity.this.paramsBuilder.toString();
            return MainActivity.this.encodedParams;
        }
    }
}
