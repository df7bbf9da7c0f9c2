/*
 * Collects a request to turn the logged-in account into a business account and posts it to the
 * server. onCreate shows the stored name and email as read-only fields, fills one spinner with
 * phone codes read from a bundled JSON asset and another with a fixed category list, and their
 * listeners record the choices in fields. The submit button runs validate, which checks the inputs
 * in a fixed order and calls apiCall only when all checks pass. apiCall sends the stored email,
 * the typed fields and both spinner choices as JSON and shows the server's message in a dialog.
 */
package com.app.kolloki.activities;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.app.kolloki.R;
import com.app.kolloki.helper.ApiCall;
import com.app.kolloki.helper.NoInternet;
import com.app.kolloki.helper.SharedHelper;
import com.app.kolloki.helper.Utils;
import com.app.kolloki.helper.VolleyCallback;
import com.app.kolloki.helper.VolleyRequest;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class BusinessProfileActivity extends AppCompatActivity {

    private EditText full_name_et,phone_et,ref_et,reason_et;
    /**
     * category_state is true only while a real category is selected, never the hint row at index
     * 0; code_state becomes true once the phone-code spinner reports a selection.
     */
    private boolean category_state,code_state;
    /**
     * code holds the chosen phone code; email is read from shared preferences in onCreate and sent
     * unchanged by apiCall.
     */
    private String code,email;
    /**
     * validate fills the first four from the inputs just before apiCall reads them;
     * selected_category is updated on every category selection, including the hint row.
     */
    private String full_name,phone,ref,reason,selected_category;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context so the Calligraphy library can apply its custom fonts to this
        // activity's views.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_business_profile);

        Spinner spinner = findViewById(R.id.act_bus_spinner);
        RelativeLayout back_rl = findViewById(R.id.toolbar_back);
        TextView tool_title = findViewById(R.id.toolbar_title);
        findViewById(R.id.toolbar_view);
        EditText display_name_et = findViewById(R.id.act_bus_display_et);
        EditText email_et = findViewById(R.id.act_bus_email_et);
        Button submit = findViewById(R.id.act_bus_btn);
        Spinner category = findViewById(R.id.act_bus_category_spin);
        full_name_et = findViewById(R.id.act_bus_fullName_et);
        phone_et = findViewById(R.id.act_bus_phone_et);
        ref_et = findViewById(R.id.act_bus_ref_et);
        reason_et = findViewById(R.id.act_bus_reason_et);

        Utils.hideKeyboard(BusinessProfileActivity.this);


        // The toolbar title is the registration string, upper-cased at runtime rather than stored
        // that way.
        tool_title.setText(getString(R.string.registration).toUpperCase());

        // Submit hides the keyboard first so any field errors or toasts set by validate are not
        // covered.
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.hideKeyboard(BusinessProfileActivity.this);
                validate();
            }
        });

        back_rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Name and email come from shared preferences and are shown locked; only email is kept in
        // a field and sent with the request.
        String display_name = SharedHelper.getKey(BusinessProfileActivity.this,"name_login");
        email = SharedHelper.getKey(BusinessProfileActivity.this,"email_login");

        display_name_et.setText(display_name);
        display_name_et.setEnabled(false);
        email_et.setText(email);
        email_et.setEnabled(false);


        //✻ Country Code

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item,parseCountryCode());
        // The items are the phone-code strings from parseCountryCode, one per asset entry; if
        // parsing throws a JSONException, the list holds only what was added before the failure.
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
        // Starts false and becomes true only through the listener below, so validate can tell
        // whether any phone code has been reported.
        code_state = false;
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                code_state = true;
                // The selected item's text is the phone-code string itself, stored in code and
                // sent as countryCode.
                code = adapterView.getSelectedItem().toString();
                // getSelectedView is the item shown in the closed spinner, recoloured to the
                // button colour after each selection.
                TextView  myText = (TextView) spinner.getSelectedView();
                myText.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.button));
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                code_state = false;
            }
        });

        //✻ Country Code


        //✻ Category Spinner

        String[] items = new String[]{"Select any category", "Book", "Magazine", "Event Source", "Company",
                "Organisation", "Local Business", "Website", "Blog", "Music", "Television", "Film", "Brand", "Product",
                "People", "Sport", "Information Technology", "Other"};

        // Index 0 is a hint row: isEnabled makes it unselectable in the drop-down and
        // getDropDownView draws it grey, while every other row is drawn black.
        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item,items) {

            // Disable the first item from Spinner
            // First item will be use for hint
            @Override
            public boolean isEnabled(int position) {
                if(position == 0) {
                    return false;
                } else {
                    return true;
                }
            }
            @Override
            public View getDropDownView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
                View view = super.getDropDownView(position, convertView, parent);
                TextView tv = (TextView) view;
                if(position == 0) {
                    // Set the hint text color gray
                    tv.setTextColor(Color.GRAY);
                }
                else {
                    tv.setTextColor(Color.BLACK);
                }
                return view;
            }
        };

        arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        category.setAdapter(arrayAdapter);

        category.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Only indices above 0 count as a chosen category; the initial selection at index
                // 0 leaves category_state false.
                category_state = position > 0;

                // The closed spinner shows the hint in grey; real items keep the adapter's default
                // colour.
                if(position == 0) {
                    // Set the hint text color gray
                    ((TextView) category.getSelectedView()).setTextColor(Color.GRAY);
                }
                // Recorded even for the hint row, but apiCall only runs when category_state is
                // true, so the hint text is never sent.
                selected_category = parent.getSelectedItem().toString();

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });


        //✻ Category Spinner

    }

    @Override
    public void onBackPressed() {
        // The keyboard is hidden on back, resume, stop and destroy, so it does not stay open
        // across these transitions.
        Utils.hideKeyboard(BusinessProfileActivity.this);
        super.onBackPressed();
    }

    @Override
    protected void onResume() {
        Utils.hideKeyboard(BusinessProfileActivity.this);
        super.onResume();
    }

    @Override
    protected void onStop() {
        Utils.hideKeyboard(BusinessProfileActivity.this);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        Utils.hideKeyboard(BusinessProfileActivity.this);
        super.onDestroy();
    }

    /**
     * Reads and trims the four text inputs, then checks them in order and reports only the first
     * failure, except when every check fails at once.
     */
    private void validate(){
        
        full_name = full_name_et.getText().toString().trim();
        phone = phone_et.getText().toString().trim();
        ref = ref_et.getText().toString().trim();
        reason = reason_et.getText().toString().trim();

        // Taken only when all five checks fail together; all four fields get an error and one
        // toast asks for every field, while any other mix falls through to the single checks
        // below.
        if (!Utils.isValidText(full_name) && !Utils.isValidText(ref) && !Utils.isValidText(reason) && !Utils.isValidMobileNumber(phone) && !category_state){
            full_name_et.setError("");
            phone_et.setError("");
            ref_et.setError("");
            reason_et.setError("");
            Toast.makeText(BusinessProfileActivity.this, R.string.enter_all_fields,
                    Toast.LENGTH_SHORT).show();
        }
        else if (!Utils.isValidText(full_name)){
            full_name_et.setError(getString(R.string.name_valid));
        }
        else if (!Utils.isValidMobileNumber(phone)){
            phone_et.setError(getString(R.string.phone_valid));
        }
        else if (!Utils.isValidText(code) && !code_state){
            phone_et.setError(getString(R.string.code_valid));
        }
        else if (!category_state){
            Toast.makeText(BusinessProfileActivity.this, R.string.category_select,
                    Toast.LENGTH_SHORT).show();
        }
        else if (!Utils.isValidText(ref)){
            ref_et.setError(getString(R.string.ref_valid));
        }
        else if (!Utils.isValidText(reason)){
            reason_et.setError(getString(R.string.reason_valid));
        }
        else {
            apiCall();
        }
    }

    private void apiCall(){
        // When NoInternet.onReceive reports no connection, nothing is sent and a toast is shown
        // instead.
        if (NoInternet.onReceive()){

            // The loading indicator shown here is dismissed in onSuccess before the server message
            // appears.
            Utils.showLoading(BusinessProfileActivity.this);

            String url = ApiCall.switchToBusinessUser;
            JSONObject jsonObject = new JSONObject();
            try {

                // String concatenation turns every value into text, so a null field, such as code
                // before any selection, is sent as "null" instead of the key being dropped.
                jsonObject.put("accessToken",""+ SharedHelper.getKey(BusinessProfileActivity.this, "accessToken"));
                jsonObject.put("email",""+ email);
                jsonObject.put("fullnamecompanyname", ""+full_name);
                jsonObject.put("countryCode",""+code);
                jsonObject.put("mobileNumber",""+phone);
                jsonObject.put("businesscategory",""+selected_category);
                jsonObject.put("reference",""+ref);
                jsonObject.put("reason",""+reason);

            } catch (JSONException e) {
                e.printStackTrace();
            }

            VolleyRequest.volleyStringPost(BusinessProfileActivity.this, url, new VolleyCallback() {
                @Override
                public void onSuccess(JSONObject response) {
                    Utils.dismissLoading();
                    // optString does not throw when the message key is missing, so the dialog is
                    // shown whatever the response holds.
                    String message = response.optString("message");
                    Utils.alertDialog(BusinessProfileActivity.this,""+message);
                }
            }, jsonObject);

        }
        else{
            Toast.makeText(BusinessProfileActivity.this, R.string.no_internet,
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Builds the phone-code list by taking the phone-code string of each object in the asset's
     * top-level JSON array, in file order.
     */
    private ArrayList<String> parseCountryCode(){
        ArrayList<String> arrayList = new ArrayList<>();
        try {

            String json = readRawFileAsString();
            JSONArray jsonArray = new JSONArray(json);

            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.optJSONObject(i);
                arrayList.add(jsonObject.optString("phone-code"));
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return arrayList;
    }


    /**
     * Reads the whole countrycodes.json asset into one UTF-8 string, using available() as the
     * buffer size; it returns null if opening or reading throws an IOException.
     */
    private String readRawFileAsString() {
        String json = null;
        try {
            InputStream is = getAssets().open("countrycodes.json");

            int size = is.available();

            byte[] buffer = new byte[size];

            is.read(buffer);

            is.close();

            json = new String(buffer, "UTF-8");


        } catch (IOException ex) {
            ex.printStackTrace();
        }
        return json;
    }
}
