/*
 * Runs an email-entry screen in one of two modes, chosen by the boolean "forgot_reset" intent
 * extra. When the extra is false, a new email is checked through verifyEmail and then an OTP is
 * requested through emailverifyOTP; when it is true, an OTP is requested through getOTP for
 * password recovery. The submit handler validates the email, checks connectivity and shows a
 * loading indicator before calling edit() or getOtp(). Their callbacks store the email (and, in
 * the new-email flow, the returned otp) with SharedHelper and open EnterOtpActivity in a fresh
 * task.
 */
package com.app.kolloki.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.app.kolloki.R;
import com.app.kolloki.helper.ApiCall;
import com.app.kolloki.helper.NoInternet;
import com.app.kolloki.helper.SharedHelper;
import com.app.kolloki.helper.Utils;
import com.app.kolloki.helper.VolleyCallback;
import com.app.kolloki.helper.VolleyRequest;

import org.json.JSONException;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class ForgotPasswordActivity extends AppCompatActivity {

    /**
     * Trimmed input captured on each submit click, then read by edit(), getOtp() and their
     * callbacks to build request bodies and stored keys.
     */
    private String emailId;
    /**
     * Selects the flow; stays false when there is no intent or no "forgot_reset" extra.
     */
    private boolean status;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with Calligraphy so its font settings apply to this activity's
        // views.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_password);

        LinearLayout ln = findViewById(R.id.forgot_ln);
        TextView signUpTv = findViewById(R.id.forgot_here_tv);
        TextView title = findViewById(R.id.act_forgot_title);
        Button submit = findViewById(R.id.act_forgot_btn);
        final EditText email = findViewById(R.id.forgot_email_et);

        Intent intent = getIntent();
        if (intent != null) {
            status = intent.getBooleanExtra("forgot_reset", false);
        }

        // The forgot_ln layout is only visible in reset mode; new-email mode hides it and shows a
        // different title.
        if (!status) {
            title.setText(getString(R.string.new_email));
            ln.setVisibility(View.GONE);
        } else {
            title.setText(getString(R.string.forgot_password));
            ln.setVisibility(View.VISIBLE);
        }

        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                emailId = email.getText().toString().trim();
                // An invalid email only sets an error on the field, so no request is sent and no
                // loading indicator is shown.
                if (Utils.isValidEmail(emailId)) {
                    if (NoInternet.onReceive()) {
                        // The indicator shown here is dismissed inside the request callbacks, not
                        // in this handler.
                        Utils.showLoading(ForgotPasswordActivity.this);
                        if (!status) {
                            edit();
                        } else {
                            getOtp();
                        }
                    } else {
                        Toast.makeText(ForgotPasswordActivity.this, R.string.no_internet, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    email.setError(getString(R.string.email_valid));
                }
            }
        });

        signUpTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(ForgotPasswordActivity.this, SignUpActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // setFlags overwrites the value set by addFlags, so the intent ends with NEW_TASK
                // and CLEAR_TASK only, which clears the current task before SignUpActivity starts.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                Utils.hideKeyboard(ForgotPasswordActivity.this);
            }
        });

    }

    @Override
    public void onBackPressed() {
        // The keyboard is hidden on back, resume, stop and destroy so it does not stay open across
        // screen changes.
        Utils.hideKeyboard(ForgotPasswordActivity.this);
        super.onBackPressed();
    }

    @Override
    protected void onResume() {
        Utils.hideKeyboard(ForgotPasswordActivity.this);
        super.onResume();
    }

    @Override
    protected void onStop() {
        Utils.hideKeyboard(ForgotPasswordActivity.this);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        Utils.hideKeyboard(ForgotPasswordActivity.this);
        super.onDestroy();
    }

    /**
     * Chains two POSTs: verifyEmail with the email and stored access token, then emailverifyOTP
     * only if the first reports success.
     */
    private void edit() {
        JSONObject jsonObject = new JSONObject();
        try {
            // Concatenating with an empty string turns each value into a String; a null value
            // becomes the text "null".
            jsonObject.put("email", "" + emailId);
            jsonObject.put("accessToken", "" + SharedHelper.getKey(this, "accessToken"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        VolleyRequest.volleyStringPost(this, ApiCall.verifyEmail, new VolleyCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                // The local status shadows the field; parseBoolean is true only for "true" in any
                // case, so a missing success field (optString gives "") takes the else branch.
                boolean status = Boolean.parseBoolean(response.optString("success"));
                if (status) {
                    JSONObject jsonObject2 = new JSONObject();
                    try {
                        jsonObject2.put("email", "" + emailId);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // The loading indicator stays up across both requests and is dismissed only in
                    // this inner callback or in the else branch.
                    VolleyRequest.volleyStringPost(ForgotPasswordActivity.this, ApiCall.emailverifyOTP, new VolleyCallback() {
                        @Override
                        public void onSuccess(JSONObject response) {
                            Utils.dismissLoading();
                            String otp = response.optString("otp");
                            // The otp is kept under otp_sign and the email under email_edit, keys
                            // separate from the reset flow's email_signin.
                            SharedHelper.putKey(ForgotPasswordActivity.this, "otp_sign", otp);
                            SharedHelper.putKey(ForgotPasswordActivity.this, "email_edit", "" + emailId);

                            Intent intent = new Intent(ForgotPasswordActivity.this, EnterOtpActivity.class);
                            // "3" marks the new-email flow for EnterOtpActivity; getOtp() sends
                            // "2" instead.
                            intent.putExtra("main", "3");
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(intent);
                        }
                    }, jsonObject2);
                } else {
                    Utils.dismissLoading();
                    Toast.makeText(ForgotPasswordActivity.this, R.string.email_exists, Toast.LENGTH_SHORT).show();
                }
            }
        }, jsonObject);
    }

    /**
     * Sends a single getOTP POST with only the email; the response body is not read.
     */
    private void getOtp() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("email", "" + emailId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        VolleyRequest.volleyStringPost(ForgotPasswordActivity.this, ApiCall.getOTP, new VolleyCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                Utils.dismissLoading();
                // Stored under email_signin so the reset flow's email is kept apart from the
                // new-email flow's email_edit.
                SharedHelper.putKey(ForgotPasswordActivity.this, "email_signin", "" + emailId);

                Intent intent = new Intent(ForgotPasswordActivity.this, EnterOtpActivity.class);
                intent.putExtra("main", "2");
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        }, jsonObject);
    }

}
