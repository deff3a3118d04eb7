/*
 * Runs the app's server jobs, namely login, forgot password, change password, the complaints and
 * enquiry lists, status change and new customer, against a fresh PortalServer started and stopped
 * around each test. Results are checked through toasts, views and the JSON data the server holds,
 * which row() searches. Failure cases either stop the server or take the network away with
 * setOnline. Several tests stop the server part way through, and stopServer stops it again after
 * the test.
 */
package com.lorvivia.kamlainstruments_technician;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import java.time.Duration;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.PortalServer;

@RunWith(AppTestRunner.class)
public class ServerJobsTest {
    private PortalServer server;
    /**
     * Static, so the active network saved by setOnline(false) is the one restored by
     * setOnline(true); calling setOnline(true) first would install whatever this field holds, null
     * at the start.
     */
    private static NetworkInfo network;

    @Before
    public void startServer() throws Exception {
        server = PortalServer.start();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private static MainActivity login(String user, String password) {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.ET_LOGIN_EMAIL_ID)).setText(user);
        ((EditText) activity.findViewById(R.id.ET_LOGIN_PASSWORD)).setText(password);
        activity.findViewById(R.id.BTN_LOGIN_SIGNIN).performClick();
        return activity;
    }

    private static void assertOpensHome(MainActivity activity) {
        // Home is confirmed only once the login activity is finishing, by reading the next
        // activity it started.
        Ui.waitFor(activity::isFinishing);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(Home.class.getName(), next.getComponent().getClassName());
    }

    private static JSONObject row(JSONArray rows, String key, String value) throws Exception {
        for (int i = 0; i < rows.length(); i++) {
            // Returns the first matching row or null; optString gives an empty string for a
            // missing key, so a row lacking the key matches only an empty value.
            if (rows.getJSONObject(i).optString(key).equals(value)) {
                return rows.getJSONObject(i);
            }
        }
        return null;
    }

    private static View openComplaint(Home home) {
        View details = Ui.openComplaintDetails(home);
        // Leaves the status dialog open for the caller, which picks it up as the latest alert
        // dialog.
        details.findViewById(R.id.changeStatusButton).performClick();
        Ui.idle();
        return details;
    }

    private static NewCustomerFragment fillCustomer(Home home, String serial, String mobile) {
        Ui.openEntry(home, "New Customer");
        NewCustomerFragment form = (NewCustomerFragment) home.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        View view = form.getView();
        Spinner products = view.findViewById(R.id.ET_CUSTOMER_PRODUCT_NAME);
        Ui.waitFor(() -> products.getAdapter() != null);
        // The product spinner must hold 4 entries; index 2 is the product that
        // dealerAddsNewCustomer expects to be saved, Solar Water Heater 200L.
        assertEquals(4, products.getAdapter().getCount());
        products.setSelection(2);
        Ui.idle();
        ((EditText) view.findViewById(R.id.ET_CUSTOMER_PRODUCT_SERIAL_NUMBER)).setText(serial);
        view.findViewById(R.id.ET_CUSTOMER_PURCHASE_DATE).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowAlertDialog.getLatestAlertDialog();
        // DatePicker months are zero-based, so month index 10 is saved with month 11, which is the
        // PurchaseDate dealerAddsNewCustomer expects.
        picker.updateDate(2026, 10, 3);
        picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Ui.idle();
        ((EditText) view.findViewById(R.id.ET_CUSTOMER_CUSTOMER_NAME)).setText("Nita Deshmukh");
        ((EditText) view.findViewById(R.id.ET_CUSTOMER_MOBILE_NUMBER)).setText(mobile);
        ((EditText) view.findViewById(R.id.ET_CUSTOMER_ADDRESS)).setText("5 Hill Road, Pune");
        return form;
    }

    private static void add(NewCustomerFragment form) {
        form.getView().findViewById(R.id.BTN_CUSTOMER_ADD_BUTTON).performClick();
    }

    private static void changePassword(String password, String confirm) {
        Home home = Ui.startHome("tech1", "Technician");
        Ui.openEntry(home, "Change Password");
        // The first argument goes into ET_CHANGE_OLD_PASSWORD and the second into
        // ET_CHANGE_NEW_PASSWORD; checksTheJobsMake shows that differing values are refused as a
        // mismatch, and changedPasswordLogsIn shows that equal values become the new password.
        submitPassword(home, password, confirm);
    }

    private static void submitPassword(Home home, String password, String confirm) {
        ((EditText) home.findViewById(R.id.ET_CHANGE_PSN)).setText("tech1");
        ((EditText) home.findViewById(R.id.ET_CHANGE_OLD_PASSWORD)).setText(password);
        ((EditText) home.findViewById(R.id.ET_CHANGE_NEW_PASSWORD)).setText(confirm);
        home.findViewById(R.id.BTN_CHANGE_PASSWORD).performClick();
    }

    @Test
    public void technicianLogsInToHome() {
        assertOpensHome(login("tech1", "tech123"));
        // A successful login must store the user type Technician in the UserID preferences.
        assertEquals("Technician", RuntimeEnvironment.getApplication().getSharedPreferences("UserID", 0).getString("UserType", null));
    }

    @Test
    public void forgotPasswordSendsRequest() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.findViewById(R.id.BTN_FORGOT_PASSWORD).performClick();
        // The forgot-password button swaps the login layout for the password layout, and the
        // back-to-login button swaps them back.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.LAYOUT_PASSWORD).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.LAYOUT_LOGIN).getVisibility());
        ((EditText) activity.findViewById(R.id.ET_FORGOT_MOBILE_NO)).setText("tech1");
        activity.findViewById(R.id.BTN_FORGOT_PASSWORD_SUBMIT).performClick();
        Ui.waitForToast("Your request for password has been sent successfully, you will soon get a SMS.");
        activity.findViewById(R.id.BTN_FORGOT_PASSWORD_TO_LOGIN).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.LAYOUT_LOGIN).getVisibility());
    }

    @Test
    public void complaintsListShowsTechniciansComplaints() {
        RecyclerView list = Ui.listOf(Ui.startHome("tech1", "Technician"), R.id.recylcerView);
        assertEquals(2, list.getAdapter().getItemCount());
        // The expected row texts include their label and padding, so any change to the label
        // format breaks these assertions.
        assertEquals("Name      :Asha Patil", Ui.rowText(list, 0, R.id.textViewName));
        assertEquals("Heater gives no hot water", Ui.rowText(list, 0, R.id.textViewDescription));
        assertEquals("Not Resolved", Ui.rowText(list, 1, R.id.textViewStatus));
    }

    @Test
    public void complaintSetToResolved() throws Exception {
        View details = openComplaint(Ui.startHome("tech1", "Technician"));
        assertEquals("Address : 12 MG Road, Pune", ((TextView) details.findViewById(R.id.textViewAddress)).getText().toString());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.findViewById(R.id.radioButtonResolved).performClick();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TextView status = details.findViewById(R.id.textViewStatus);
        Ui.waitFor(() -> status.getText().toString().equals("Resolved"));
        // Once the status is Resolved the change button must be hidden, and the server's complaint
        // 101 must hold Resolved.
        assertEquals(View.GONE, details.findViewById(R.id.changeStatusButton).getVisibility());
        assertEquals("Resolved", row(server.data().getJSONArray("complaints"), "ID", "101").getString("ComplaintStatus"));
    }

    @Test
    public void changedPasswordLogsIn() {
        changePassword("fresh789", "fresh789");
        Ui.waitForToast("Password Changed Successfully...");
        // The new password is proved by a real login, not just by the toast.
        assertOpensHome(login("tech1", "fresh789"));
    }

    @Test
    public void dealerAddsNewCustomer() throws Exception {
        add(fillCustomer(Ui.startHome("dealer1", "Dealer"), "SN-0100", "9123456780"));
        Ui.waitForToast("Customer Added Successfully");
        JSONObject customer = row(server.data().getJSONArray("customers"), "ProductSerialNumber", "SN-0100");
        assertEquals("Solar Water Heater 200L", customer.getString("Product"));
        assertEquals("2026-11-03", customer.getString("PurchaseDate"));
        // DealerMobile must be dealer1, the user the home screen was started with, not the
        // customer's mobile number.
        assertEquals("dealer1", customer.getString("DealerMobile"));
        assertEquals("9123456780", customer.getString("Mobile"));
    }

    @Test
    public void dealerSeesOwnEnquiries() {
        Home home = Ui.startHome("dealer1", "Dealer");
        Ui.openEntry(home, "View Enquiry");
        RecyclerView list = Ui.listOf(home, R.id.recylcerViewEnquiry);
        assertEquals(2, list.getAdapter().getItemCount());
        // The second enquiry's product and admin status are checked with their labels, Product and
        // Admin.
        assertEquals("Product: Solar Panel 330W", Ui.rowText(list, 1, R.id.textViewDescription));
        assertEquals("Admin : Closed", Ui.rowText(list, 1, R.id.textAdminViewStatus));
    }

    private static void setOnline(boolean online) {
        ConnectivityManager connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        // The current network is saved only when going offline, so that coming back online
        // restores it.
        if (!online) {
            network = connectivity.getActiveNetworkInfo();
        }
        shadowOf(connectivity).setActiveNetworkInfo(online ? network : null);
    }

    private static boolean dialogShowing() {
        Dialog latest = ShadowDialog.getLatestDialog();
        // Checks for null first, because no dialog may have been shown yet in the test.
        return latest != null && latest.isShowing();
    }

    @Test
    public void loginFailuresTellTheUser() throws Exception {
        MainActivity activity = login("tech1", "wrong");
        Ui.waitForToast("Invalid Username or Password Please Try Again");
        // With the server gone, the last attempt's answer is not given again.
        ShadowToast.reset();
        // Toasts are reset before the server is stopped, so the waited-for toast must come from
        // the failed request rather than from the earlier invalid-login answer.
        server.stop();
        activity.findViewById(R.id.BTN_LOGIN_SIGNIN).performClick();
        Ui.waitForToast("Something Went Wrong");
        // Each attempt's body holds only its own fields.
        HashMap<String, String> params = new HashMap<>();
        params.put("UserID", "tech1");
        // The test expects an ampersand before the single pair, that is, before the first pair as
        // well.
        assertEquals("&UserID=tech1", activity.loginClient.encodeParams(params));
        // A reply without a first line.
        ShadowToast.reset();
        // Replaces the activity's client so that the login request returns null, and that reply
        // must also end in Something Went Wrong without opening Home.
        activity.loginClient = activity.new LoginClient() {
            @Override
            public String sendLoginRequest(HashMap<String, String> params) {
                return null;
            }
        };
        activity.findViewById(R.id.BTN_LOGIN_SIGNIN).performClick();
        Ui.waitForToast("Something Went Wrong");
        assertFalse(activity.isFinishing());
    }

    @Test
    public void changePasswordFailuresCloseTheSpinner() {
        Home home = Ui.startHome("tech1", "Technician");
        Ui.openEntry(home, "Change Password");
        // With User removed from the preferences, the check fails at once: the toast is read
        // without waiting, and no request is made.
        RuntimeEnvironment.getApplication().getSharedPreferences("UserID", 0).edit().remove("User").commit();
        submitPassword(home, "fresh789", "fresh789");
        assertEquals("Logged user not matched with entered Product Serial Number!", Ui.toast());

        RuntimeEnvironment.getApplication().getSharedPreferences("UserID", 0).edit().putString("User", "tech1").commit();
        setOnline(false);
        submitPassword(home, "fresh789", "fresh789");
        // Offline, the toast comes at once and no progress dialog may stay open.
        assertEquals("Please check your internet connection...", Ui.toast());
        assertFalse(dialogShowing());

        setOnline(true);
        // Online again with the server stopped, so the request itself fails and its error must
        // also close the spinner.
        server.stop();
        submitPassword(home, "fresh789", "fresh789");
        Ui.waitForToast("Something went wrong!");
        assertFalse(dialogShowing());
    }

    @Test
    public void complaintsFailuresCloseTheSpinner() {
        // Offline before Home starts, so the very first complaints load must fail with the
        // connection toast.
        setOnline(false);
        Ui.startHome("tech1", "Technician");
        assertEquals("Please check your internet connection...", Ui.toast());
        assertFalse(dialogShowing());

        setOnline(true);
        server.stop();
        Ui.startHome("tech1", "Technician");
        Ui.waitForToast("Something went wrong..");
        assertFalse(dialogShowing());
    }

    @Test
    public void statusSentIsTheOneSubmitted() throws Exception {
        View details = openComplaint(Ui.startHome("tech1", "Technician"));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.findViewById(R.id.radioButtonResolved).performClick();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // While the reply is on its way the user closes the spinner, opens the dialog again and cancels.
        ShadowDialog.getLatestDialog().cancel();
        details.findViewById(R.id.changeStatusButton).performClick();
        AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
        again.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        TextView status = details.findViewById(R.id.textViewStatus);
        // The value sent is the one chosen when the dialog was submitted; reopening the dialog and
        // cancelling it must not change what reaches the server.
        Ui.waitFor(() -> status.getText().toString().equals("Resolved"));
        assertEquals("Resolved", row(server.data().getJSONArray("complaints"), "ID", "101").getString("ComplaintStatus"));
    }

    @Test
    public void leavingNewCustomerWhileSaving() throws Exception {
        Home home = Ui.startHome("dealer1", "Dealer");
        NewCustomerFragment form = fillCustomer(home, "SN-0102", "9123456780");
        Dialog saving;
        // The server answers only once the user has gone back and the form is gone.
        synchronized (server) {
            // The saving dialog is captured before back is pressed, and idling the main looper for
            // one second lets the fragment detach while the server is still held.
            add(form);
            saving = ShadowDialog.getLatestDialog();
            home.onBackPressed();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            assertNull(form.getActivity());
        }
        // Once the lock is released, the saving dialog must still close and the customer must be
        // stored, even though the form has left its activity.
        Ui.waitFor(() -> !saving.isShowing());
        assertEquals("9123456780", row(server.data().getJSONArray("customers"), "ProductSerialNumber", "SN-0102").getString("Mobile"));
    }

    @Test
    public void checksTheJobsMake() throws Exception {
        // A wrong password, then empty fields on the login screen.
        MainActivity activity = login("tech1", "wrong");
        Ui.waitForToast("Invalid Username or Password Please Try Again");
        // A wrong password keeps the login screen; the empty-field check that follows gives its
        // toast without waiting, so it runs before any request.
        assertFalse(activity.isFinishing());
        ((EditText) activity.findViewById(R.id.ET_LOGIN_PASSWORD)).setText("");
        activity.findViewById(R.id.BTN_LOGIN_SIGNIN).performClick();
        assertEquals("Please fill all form fields.", Ui.toast());

        // Change password with fields that differ.
        changePassword("one", "two");
        assertEquals("Password and Confirm Password didn't matched... ", Ui.toast());
        // The stored password must still be tech123, so a mismatch sends nothing.
        assertEquals("tech123", row(server.data().optJSONArray("users"), "id", "tech1").optString("password"));

        // Submit without a status keeps the dialog open.
        openComplaint(Ui.startHome("tech1", "Technician"));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Submitting with no radio button chosen must show a toast and keep the dialog open.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals("Select complaint status", Ui.toast());
        assertTrue(dialog.isShowing());

        // A 9-digit mobile number is refused before anything is sent.
        NewCustomerFragment form = fillCustomer(Ui.startHome("dealer1", "Dealer"), "SN-0101", "912345678");
        add(form);
        assertEquals("Please enter valid 10 digit mobile number", Ui.toast());
        assertNull(row(server.data().optJSONArray("customers"), "ProductSerialNumber", "SN-0101"));
        // The refused number stays in its field, so the user can correct it.
        assertEquals("912345678", ((EditText) form.getView().findViewById(R.id.ET_CUSTOMER_MOBILE_NUMBER)).getText().toString());

        // An empty address is refused although the mobile number is filled in.
        ((EditText) form.getView().findViewById(R.id.ET_CUSTOMER_MOBILE_NUMBER)).setText("9123456780");
        ((EditText) form.getView().findViewById(R.id.ET_CUSTOMER_ADDRESS)).setText("");
        add(form);
        // With a valid mobile number, the empty address alone triggers the generic fill-all-fields
        // toast, and still nothing is stored.
        assertEquals("Please fill all form fields.", Ui.toast());
        assertNull(row(server.data().optJSONArray("customers"), "ProductSerialNumber", "SN-0101"));
    }
}
