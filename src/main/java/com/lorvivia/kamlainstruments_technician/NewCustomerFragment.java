/*
 * Collects a new customer's product, serial number, purchase date, name, mobile number and
 * address, and posts them to the server. onCreateView binds the fields, loads the product list
 * into the spinner when online, and wires the date picker and Submit. Submit runs validateForm,
 * which copies the field texts into shared String fields and sets formValid. It then checks the
 * product choice and a 10-character mobile number before insertCustomer queues the request and the
 * form is cleared. The reply reaches the insertResponseListener and insertErrorListener fields,
 * which close the progress dialog and report through showToast.
 */
package com.lorvivia.kamlainstruments_technician;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.lorvivia.kamlainstruments_technician.util.JsonArrayHeadersRequest;
import com.lorvivia.kamlainstruments_technician.util.NetworkChecker;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewCustomerFragment extends Fragment {

    Button submitButton;
    /**
     * Set by validateForm just before Submit reads it; null until the first Submit.
     */
    Boolean formValid;
    /**
     * serialNumber through address hold the raw field texts copied by validateForm, which Submit
     * then passes to insertCustomer.
     */
    String serialNumber;
    String expiryDate;
    String purchaseDate;
    String customerName;
    String mobileNumber;
    String address;
    /**
     * Spinner entries in display order, so spinner position n maps to productNames.get(n).
     */
    ArrayList<String> productNames;
    /**
     * Success needs both substrings in the first array element. The progress dialog is dismissed
     * first, so it also closes when the array is empty or a key is missing. Those cases throw
     * JSONException and show the failure toast.
     */
    Response.Listener<JSONArray> insertResponseListener = new Response.Listener<JSONArray>() {
        @Override
        public void onResponse(JSONArray response) {

            try {
                dismissProgress();
                JSONObject object = response.getJSONObject(0);
                if (object.getString("result").contains("Message Succesfully Sent") &&
                        object.getString("response").contains("Data Inserted Successfully")) {
                    showToast("Customer Added Successfully");
                } else {
                    showToast("Failed Add Customer, Please Try Again Later.");
                }
            } catch (JSONException e) {
                e.printStackTrace();
                showToast("Failed Add Customer, Please Try Again Later.");
            }
        }
    };
    /**
     * Network and HTTP failures close the dialog and show a generic message; Submit has already
     * cleared the form by then.
     */
    Response.ErrorListener insertErrorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            dismissProgress();
            showToast("Something went wrong.");
            error.printStackTrace();
        }
    };
    private EditText purchaseDateField;
    private EditText customerNameField;
    private EditText mobileField;
    private EditText addressField;
    private Spinner productSpinner;
    private EditText serialNumberField;
    private SimpleDateFormat dateFormat;
    private ProgressDialog progressDialog;
    /**
     * Read from the User preference at Submit and posted as DealerMobile.
     */
    private String userId;
    /**
     * Null until the spinner reports a selection, so a Submit before the products load is answered
     * with "Please select product."
     */
    private String selectedProduct;
    /**
     * Posted as ValidUpto; it starts empty.
     */
    private String validUpto = "";
    private String defaultText = "";
    private String datePattern = "YYYYMMDD";
    private Calendar calendar = Calendar.getInstance();

    {
        // Created in an instance initializer, so the list exists before loadProducts or any
        // listener uses it.
        productNames = new ArrayList<>();
    }

    private void loadProducts() {
        showProgress("Please wait...");
        // GET with no parameters; the reply must be a JSON array of objects that each carry a
        // Product key.
        StringRequest request = new StringRequest(Request.Method.GET,
                "https://api.example/solar/dealer/getproducts.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                dismissProgress();
                // Once the screen is gone there is no context for the adapter or the toast.
                if (getActivity() == null)
                    return;
                try {
                    JSONArray array = new JSONArray(response);
                    // Placeholder at position 0. Submit rejects it, and the reset after a submit
                    // selects it again. A recreated view loads the list afresh.
                    productNames.clear();
                    productNames.add("Select Product");
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject object = array.getJSONObject(i);
                        productNames.add(object.getString("Product"));
                    }
                    ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(getActivity(),
                            android.R.layout.simple_spinner_item, productNames);
                    dataAdapter.setDropDownViewResource
                            (android.R.layout.simple_spinner_dropdown_item);
                    // The adapter shares productNames, the same list that onItemSelected reads by
                    // position.
                    productSpinner.setAdapter(dataAdapter);
                } catch (JSONException e) {
                    e.printStackTrace();
                    showToast("Unable to load products, try again later.");
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Errors only close the dialog, with no toast; with no products loaded, Submit
                // answers "Please select product."
                dismissProgress();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // No parameters for this GET.
                return null;
            }

            @Override
            public String getBodyContentType() {
                return "application/x-www-form-urlencoded; charset=UTF-8";
            }
        };

        Volley.newRequestQueue(getActivity()).add(request);
    }

    private void dismissProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    private void showProgress(String message) {
        progressDialog = new ProgressDialog(getActivity(), R.style.CustomDialog);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage(message);
        progressDialog.show();
    }

    /**
     * Copies every text field into the shared String fields that Submit passes on, then sets
     * formValid.
     */
    public void validateForm() {
        serialNumber = serialNumberField.getText().toString();
        purchaseDate = purchaseDateField.getText().toString();
        customerName = customerNameField.getText().toString();
        mobileNumber = mobileField.getText().toString();
        address = addressField.getText().toString();

        if (TextUtils.isEmpty(address)) {
            formValid = false;
        } else {
            formValid = true;
        }

        if (TextUtils.isEmpty(serialNumber)) {
            formValid = false;
        } else {
            formValid = true;
        }

        if (TextUtils.isEmpty(expiryDate)) {
            formValid = false;
        } else {
            formValid = true;
        }

        if (TextUtils.isEmpty(purchaseDate)) {
            formValid = false;
        } else {
            formValid = true;
        }

        if (TextUtils.isEmpty(customerName)) {
            formValid = false;
        } else {
            formValid = true;
        }

        // The final combined line starts from this check's result, which is how an empty mobile
        // number fails the form; all fields filled except mobile gives false.
        if (TextUtils.isEmpty(mobileNumber)) {
            formValid = false;
        } else {
            formValid = true;
        }

        // Each check above replaces the one before, so the form's own fields are required here
        // together. expiryDate has no field on this form and is left out.
        formValid = formValid && !TextUtils.isEmpty(address) && !TextUtils.isEmpty(serialNumber)
                && !TextUtils.isEmpty(purchaseDate) && !TextUtils.isEmpty(customerName);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Home activity = (Home) getActivity();
        activity.setTitle("New Customer");

        //inflate the layout
        View view = inflater.inflate(R.layout.fragment_new_customer, container,
                false);

        //initialize variables
        dateFormat = new SimpleDateFormat("dd-MM-yyyy", Locale.US);
        mobileField = (EditText) view.findViewById(R.id.ET_CUSTOMER_MOBILE_NUMBER);
        customerNameField = (EditText) view.findViewById(R.id.ET_CUSTOMER_CUSTOMER_NAME);
        purchaseDateField = (EditText) view.findViewById(R.id.ET_CUSTOMER_PURCHASE_DATE);
        productSpinner = (Spinner) view.findViewById(R.id.ET_CUSTOMER_PRODUCT_NAME);
        serialNumberField = (EditText) view.findViewById(R.id.ET_CUSTOMER_PRODUCT_SERIAL_NUMBER);
        addressField = (EditText) view.findViewById(R.id.ET_CUSTOMER_ADDRESS);
        submitButton = (Button) view.findViewById(R.id.BTN_CUSTOMER_ADD_BUTTON);

        //load products from the server
        NetworkChecker checker = new NetworkChecker(getActivity());
        // Offline, the spinner stays without entries and the same message as a failed load is
        // shown.
        if (checker.isOnline()) {
            loadProducts();
        } else {
            showToast("Unable to load products, try again later.");
        }

        //handle onclick events
        productSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // position indexes productNames directly because the spinner adapter is built on
                // that list; position 0 gives the placeholder.
                selectedProduct = productNames.get(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        purchaseDateField.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The purchase date is entered only through the picker, which fixes its format.
                showDatePicker();
            }
        });

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Must run first: it fills mobileNumber and the other fields used below.
                validateForm();
                if (formValid) {
                    if (selectedProduct != null && !selectedProduct.equals("Select Product")) {
                        // Only the length is checked here, so exactly 10 characters pass and 9 or
                        // 11 are rejected.
                        if (mobileNumber.length() == 10) {
                            NetworkChecker checker = new NetworkChecker(getActivity());
                            if (checker.isOnline()) {
                                SharedPreferences sharedPreferences = getActivity()
                                        .getSharedPreferences("UserID", Context.MODE_PRIVATE);
                                // The user ID stored under User is sent as the dealer value.
                                userId = sharedPreferences.getString("User", null);
                                insertCustomer(serialNumber, selectedProduct, purchaseDate, validUpto, customerName, userId, mobileNumber, address);
                                // Cleared as soon as the request is queued, not on reply, so the
                                // outcome arrives as a toast on an empty form.
                                purchaseDateField.setText("");
                                mobileField.setText("");
                                addressField.setText("");
                                customerNameField.setText("");
                                productSpinner.setSelection(0);
                                serialNumberField.setText("");
                            } else {
                                showToast("Please check your internet connection...");
                            }
                        } else {
                            showToast("Please enter valid 10 digit mobile number");
                        }
                    } else {
                        showToast("Please select product.");
                    }
                } else {
                    showToast("Please fill all form fields.");
                }
            }
        });
        return view;
    }

    /**
     * The map keys are the form fields the insert endpoint reads; dealer goes out as DealerMobile.
     */
    public void insertCustomer(String serialNumber, String product, String purchaseDate, String validUpto, String name, String dealer, String mobile, String address) {
        showProgress("Adding New Customer...");
        Map<String, String> params = new HashMap<>();
        params.put("ProductSerialNumber", serialNumber);
        params.put("Product", product);
        params.put("PurchaseDate", purchaseDate);
        params.put("ValidUpto", validUpto);
        params.put("Name", name);
        params.put("DealerMobile", dealer);
        params.put("Mobile", mobile);
        params.put("Address", address);

        // Replies go to the shared listener fields, not to new listeners made for each call.
        JsonArrayHeadersRequest insertRequest = new JsonArrayHeadersRequest(Request.Method.POST,
                "https://api.example/solar/dealer/insertcustomer.php", params,
                insertResponseListener, insertErrorListener);

        Volley.newRequestQueue(getActivity()).add(insertRequest);
    }

    public void showDatePicker() {
        // The picker opens on today's date.
        final Calendar c = Calendar.getInstance();

        //format to be inserted into database
        final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd",
                Locale.US);

        // The text comes from the local yyyy-MM-dd format above, not from the dd-MM-yyyy
        // dateFormat field.
        DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(), new DatePickerDialog
                .OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                Calendar newDate = Calendar.getInstance();
                // The picker's monthOfYear is zero-based like Calendar's, so it passes through
                // unchanged; picking March gives 2 here and 03 in the text.
                newDate.set(year, monthOfYear, dayOfMonth);

                //set date to be inserted into database
                purchaseDateField.setText(dateFormat.format(newDate.getTime()));
            }
        }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));

        // Caps the picker at the current time, so a purchase date can't lie in the future.
        datePickerDialog.getDatePicker().setMaxDate(System.currentTimeMillis());
        datePickerDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                dialog.dismiss();
            }
        });
        datePickerDialog.show();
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
