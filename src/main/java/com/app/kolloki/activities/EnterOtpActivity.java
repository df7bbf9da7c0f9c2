/*
 * Drives a four-box one-time-code screen whose mode comes from the "main" extra: 1 confirms a
 * sign-up, 2 confirms a password reset and 3 confirms an email change. A GenericTextWatcher on
 * each box moves focus forward and keeps the shared getEdit fields and otp in step as digits are
 * typed. The resend button asks the server for a new code and clears the boxes. In modes 1 and 3
 * it also stores the returned code under "otp_sign", which confirm later compares locally. Confirm
 * joins the boxes into a code of exactly four characters and routes it to signUp, reset or edit.
 * Each of those posts to the server and, on success, opens the next screen in a fresh task.
 */
package com.app.kolloki.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.app.kolloki.R;
import com.app.kolloki.helper.ApiCall;
import com.app.kolloki.helper.MyApp;
import com.app.kolloki.helper.NoInternet;
import com.app.kolloki.helper.SharedHelper;
import com.app.kolloki.helper.Utils;
import com.app.kolloki.helper.VolleyCallback;
import com.app.kolloki.helper.VolleyRequest;

import org.json.JSONException;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class EnterOtpActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * The four single-character boxes that together hold the code. The watcher moves focus along
     * them in order, 1 to 4.
     */
    private EditText editText1, editText2, editText3, editText4;
    /**
     * Last trimmed contents of each box and their concatenation. Both the watcher and the confirm
     * handler overwrite these, and reset() sends otp as it stood at the last such write.
     */
    private String getEdit1, getEdit2, getEdit3, getEdit4, otp;
    /**
     * Mode read from the intent. Only the values 1, 2 and 3 lead to any request in onClick.
     */
    private int main;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_enter_otp);
        TextView resend_otp = findViewById(R.id.act_otp_resend);
        Button confirm = findViewById(R.id.act_otp_confirm);
        Button check_mail = findViewById(R.id.act_otp_check);

        editText1 = findViewById(R.id.act_otp_et1);
        editText2 = findViewById(R.id.act_otp_et2);
        editText3 = findViewById(R.id.act_otp_et3);
        editText4 = findViewById(R.id.act_otp_et4);

        editText1.addTextChangedListener(new GenericTextWatcher(editText1));
        editText2.addTextChangedListener(new GenericTextWatcher(editText2));
        editText3.addTextChangedListener(new GenericTextWatcher(editText3));
        editText4.addTextChangedListener(new GenericTextWatcher(editText4));

        resend_otp.setOnClickListener(this);
        confirm.setOnClickListener(this);
        check_mail.setOnClickListener(this);

        Intent intent = getIntent();
        if (intent != null) {
            // The extra arrives as a string and is parsed to an int. If no intent is present, main
            // stays 0 and neither resend nor confirm sends anything.
            main = Integer.parseInt(intent.getStringExtra("main"));
        }
        // The check button ends up hidden in every mode, but its click listener stays registered.
        if (main == 2) {
            check_mail.setVisibility(View.GONE);
        } else {
            check_mail.setVisibility(View.GONE);
        }
    }

    @Override
    public void onBackPressed() {
        // Two-press exit using a static flag shared through MyApp. The first press arms it and
        // shows a hint, and the next press clears it and leaves the screen. There is no timeout,
        // so an armed flag stays armed until the next back press.
        if (MyApp.enterOtp) {
            MyApp.enterOtp = false;
            super.onBackPressed();
        } else {
            MyApp.enterOtp = true;
            Toast.makeText(this, R.string.press_again, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onResume() {
        // The keyboard is hidden on resume, stop and destroy, so a keyboard opened for the boxes
        // does not stay up across screen changes.
        Utils.hideKeyboard(this);
        super.onResume();
    }

    @Override
    protected void onStop() {
        Utils.hideKeyboard(this);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        Utils.hideKeyboard(this);
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.act_otp_resend:
                // Resend: the loading dialog shown here is dismissed only inside each branch's
                // success callback.
                if (NoInternet.onReceive()) {
                    Utils.showLoading(this);
                    // Password-reset mode requests a code for the sign-in email through getOTP.
                    // The returned code is not stored, because reset() has the server check it.
                    if (main == 2) {
                        JSONObject jsonObject = new JSONObject();
                        try {
                            jsonObject.put("email", "" + SharedHelper.getKey(EnterOtpActivity.this, "email_signin"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        VolleyRequest.volleyStringPost(EnterOtpActivity.this, ApiCall.getOTP, new VolleyCallback() {
                            @Override
                            public void onSuccess(JSONObject response) {
                                Utils.dismissLoading();
                                Toast.makeText(EnterOtpActivity.this, R.string.otp_send, Toast.LENGTH_SHORT).show();
                                // Clearing all boxes and focusing the first lets the user type the
                                // new code from the start. Each setText also fires the watchers,
                                // which flag the emptied boxes.
                                editText1.setText("");
                                editText2.setText("");
                                editText3.setText("");
                                editText4.setText("");
                                editText1.requestFocus();
                            }
                        }, jsonObject);
                    } else if (main == 3) {
                        JSONObject jsonObject = new JSONObject();
                        try {
                            jsonObject.put("email", "" + SharedHelper.getKey(EnterOtpActivity.this, "email_edit"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        VolleyRequest.volleyStringPost(EnterOtpActivity.this, ApiCall.emailverifyOTP, new VolleyCallback() {
                            @Override
                            public void onSuccess(JSONObject response) {
                                Utils.dismissLoading();
                                Toast.makeText(EnterOtpActivity.this, R.string.otp_send, Toast.LENGTH_SHORT).show();
                                editText1.setText("");
                                editText2.setText("");
                                editText3.setText("");
                                editText4.setText("");
                                editText1.requestFocus();

                                // Stored so that confirm in this mode can compare the typed code
                                // against it without another request.
                                String otp = response.optString("otp");
                                SharedHelper.putKey(EnterOtpActivity.this, "otp_sign", otp);
                            }
                        }, jsonObject);
                    } else if (main == 1) {
                        JSONObject jsonObject = new JSONObject();
                        try {
                            jsonObject.put("email", "" + SharedHelper.getKey(EnterOtpActivity.this, "email_login"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        VolleyRequest.volleyStringPost(EnterOtpActivity.this, ApiCall.emailverifyOTP, new VolleyCallback() {
                            @Override
                            public void onSuccess(JSONObject response) {
                                Utils.dismissLoading();
                                Toast.makeText(EnterOtpActivity.this, R.string.otp_send, Toast.LENGTH_SHORT).show();
                                editText1.setText("");
                                editText2.setText("");
                                editText3.setText("");
                                editText4.setText("");
                                editText1.requestFocus();

                                // Same local-check storage as the email-change branch; signUp runs
                                // only if the typed code matches this value.
                                String otp = response.optString("otp");
                                SharedHelper.putKey(EnterOtpActivity.this, "otp_sign", otp);
                            }
                        }, jsonObject);
                    }
                } else {
                    Toast.makeText(this, R.string.no_internet, Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.act_otp_confirm:
                // Confirm reads the boxes afresh instead of trusting the watcher's copies.
                getEdit1 = editText1.getText().toString().trim();
                getEdit2 = editText2.getText().toString().trim();
                getEdit3 = editText3.getText().toString().trim();
                getEdit4 = editText4.getText().toString().trim();

                otp = getEdit1 + getEdit2 + getEdit3 + getEdit4;
                // Code last delivered by a resend in modes 1 or 3, used for the local comparison
                // below.
                final String otp_valid = SharedHelper.getKey(this, "otp_sign");

                // Exactly four characters are required. For example, boxes "1","2","3","4" give
                // "1234", length 4, and go on to the mode checks.
                if (otp.length() == 4) {
                    if (NoInternet.onReceive()) {
                        Utils.showLoading(this);
                        // Modes 1 and 3 compare the code on the device before any request. Mode 2
                        // skips the comparison and leaves validation to the checkOTP call in
                        // reset().
                        if (main == 1) {
                            if (otp.equals(otp_valid))
                                signUp();
                            else {
                                // The loading dialog is dismissed here because no request will run
                                // to dismiss it.
                                Utils.dismissLoading();
                                Utils.alrtDialog(this, getString(R.string.wrong_otp));
                            }
                        } else if (main == 2)
                            reset();
                        else if (main == 3) {
                            if (otp.equals(otp_valid))
                                edit();
                            else {
                                Utils.dismissLoading();
                                Utils.alrtDialog(this, getString(R.string.wrong_otp));
                            }
                        }
                    } else {
                        Toast.makeText(this, R.string.no_internet, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    // The length is not 4, so the first empty box is marked with an error and the
                    // later boxes are left alone. If no box is empty, some box holds more than one
                    // character (for example "1","23","4","5" gives length 5), and that case gets
                    // the wrong-code alert instead.
                    if (getEdit1.length() == 0) {
                        editText1.setError("");
                    } else if (getEdit2.length() == 0) {
                        editText2.setError("");
                    } else if (getEdit3.length() == 0) {
                        editText3.setError("");
                    } else if (getEdit4.length() == 0) {
                        editText4.setError("");
                    } else
                        Utils.alrtDialog(this, getString(R.string.wrong_otp));
                }
                break;
            case R.id.act_otp_check:
                // Sends the user back to the forgot-password screen in reset mode and clears the
                // current task.
                Intent intent = new Intent(this, ForgotPasswordActivity.class);
                intent.putExtra("forgot_reset", true);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // setFlags replaces the flag set, so the intent leaves with only NEW_TASK and
                // CLEAR_TASK and the activity opens in a fresh task.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    /**
     * One watcher per box. The view passed in decides which box's length is checked and where
     * focus goes next.
     */
    public class GenericTextWatcher implements TextWatcher {
        private View view;

        private GenericTextWatcher(View view) {
            this.view = view;
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        public void afterTextChanged(Editable s) {

            // Every box is re-read on any change, so the shared getEdit fields and otp always
            // reflect all four boxes, not just the one that changed.
            getEdit1 = editText1.getText().toString().trim();
            getEdit2 = editText2.getText().toString().trim();
            getEdit3 = editText3.getText().toString().trim();
            getEdit4 = editText4.getText().toString().trim();

            otp = getEdit1 + getEdit2 + getEdit3 + getEdit4;

            switch (view.getId()) {
                case R.id.act_otp_et1:
                    // One character moves focus to the next box. Empty or longer contents set an
                    // empty error marker on this box instead.
                    if (getEdit1.length() == 1)
                        editText2.requestFocus();
                    else
                        editText1.setError("");
                    break;
                case R.id.act_otp_et2:
                    if (getEdit2.length() == 1)
                        editText3.requestFocus();
                    else
                        editText2.setError("");
                    break;
                case R.id.act_otp_et3:
                    if (getEdit3.length() == 1)
                        editText4.requestFocus();
                    else
                        editText3.setError("");
                    break;
                case R.id.act_otp_et4:
                    // The last box has no box after it, so a complete entry hides the keyboard
                    // instead of moving focus.
                    if (getEdit4.length() == 1)
                        Utils.hideKeyboard(EnterOtpActivity.this);
                    else
                        editText4.setError("");
                    break;
            }
        }
    }

    /**
     * Email-change step. It sends the new address and the stored access token to editEmail. The
     * caller has already shown the loading dialog and checked the code locally.
     */
    private void edit() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("email", "" + SharedHelper.getKey(EnterOtpActivity.this, "email_edit"));
            jsonObject.put("accessToken", "" + SharedHelper.getKey(EnterOtpActivity.this, "accessToken"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        VolleyRequest.volleyStringPost(EnterOtpActivity.this, ApiCall.editEmail, new VolleyCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                Utils.dismissLoading();

                String email_otp = response.optString("email");
                // The success flag is read as a string and parsed. Only a case-insensitive "true"
                // counts as success, and a missing field counts as failure.
                boolean success = Boolean.parseBoolean(response.optString("success"));
                if (success) {
                    Toast.makeText(EnterOtpActivity.this, R.string.email_updated, Toast.LENGTH_SHORT).show();
                    // The email returned by the server becomes the stored login email, so later
                    // screens show the updated address.
                    SharedHelper.putKey(EnterOtpActivity.this, "email" +
                            "_login", "" + email_otp);
                    Intent intent = new Intent(EnterOtpActivity.this, EditProfileActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                } else {
                    Toast.makeText(EnterOtpActivity.this, R.string.email_updated_fail, Toast.LENGTH_SHORT).show();
                }
            }
        }, jsonObject);
    }

    /**
     * Password-reset step. It posts the sign-in email together with the otp field, which confirm
     * set just before calling this.
     */
    private void reset() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("email", "" + SharedHelper.getKey(EnterOtpActivity.this, "email_signin"));
            jsonObject.put("otp", "" + otp);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        VolleyRequest.volleyStringPost(EnterOtpActivity.this, ApiCall.checkOTP, new VolleyCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                Utils.dismissLoading();
                // A missing "status" reads as false and is treated as a wrong code. The boxes are
                // then cleared so the user can retype.
                boolean status = response.optBoolean("status");
                if (!status) {
                    Utils.alrtDialog(EnterOtpActivity.this, getString(R.string.wrong_otp));
                    editText1.setText("");
                    editText2.setText("");
                    editText3.setText("");
                    editText4.setText("");
                    editText1.requestFocus();
                } else {
                    Intent intent = new Intent(EnterOtpActivity.this, ResetPasswordActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                }
            }
        }, jsonObject);
    }

    /**
     * Sign-up step. It registers the account with the name, email and password saved earlier under
     * the "_login" keys.
     */
    private void signUp() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("email", "" + SharedHelper.getKey(EnterOtpActivity.this, "email_login"));
            jsonObject.put("name", "" + SharedHelper.getKey(EnterOtpActivity.this, "name_login"));
            jsonObject.put("password", "" + SharedHelper.getKey(EnterOtpActivity.this, "pwd_login"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        VolleyRequest.volleyStringPost(EnterOtpActivity.this, ApiCall.signUp, new VolleyCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                // Any value other than a case-insensitive "true" is treated as no error and
                // continues the sign-up.
                boolean stripeError = Boolean.parseBoolean(response.optString("stripeError"));
                if (!stripeError) {
                    String accessToken_st = response.optString("accessToken");
                    String name_st = response.optString("name");
                    final String email_st = response.optString("email");
                    String password_st = response.optString("password");

                    // The stored credentials are replaced with the server's returned values, and
                    // "splash" is set to "loggedIn" so the stored state marks a signed-in user.
                    SharedHelper.putKey(EnterOtpActivity.this, "name_login", name_st);
                    SharedHelper.putKey(EnterOtpActivity.this, "email_login", email_st);
                    SharedHelper.putKey(EnterOtpActivity.this, "pwd_login", password_st);
                    SharedHelper.putKey(EnterOtpActivity.this, "accessToken", accessToken_st);
                    SharedHelper.putKey(EnterOtpActivity.this, "splash", "loggedIn");

                    // A second request registers the push token for the new account. The loading
                    // dialog is dismissed and the next screen opened only after that request
                    // succeeds.
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("email", "" + email_st);
                        jsonObject.put("stripeStatus", "1");
                        jsonObject.put("deviceToken", "" + SharedHelper.getKey(EnterOtpActivity.this, "fcm_token"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    VolleyRequest.volleyStringPost(EnterOtpActivity.this, ApiCall.deviceToken, new VolleyCallback() {
                        @Override
                        public void onSuccess(JSONObject response) {
                            Utils.dismissLoading();
                            Toast.makeText(EnterOtpActivity.this, R.string.login_success, Toast.LENGTH_SHORT).show();
                            Intent intent = new Intent(EnterOtpActivity.this, PreUploadActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(intent);
                        }
                    }, jsonObject);
                } else {
                    // On a stripe error, the server's own message is shown to the user.
                    String message = response.optString("message");
                    Utils.alrtDialog(EnterOtpActivity.this, "" + message);
                }
            }
        }, jsonObject);
    }
}
