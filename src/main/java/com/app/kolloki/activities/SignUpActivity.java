/*
 * Collects a name, email, password and repeated password, checks them while the user types and
 * again on submit, then registers in two network steps. Each field's watcher cancels and reposts a
 * delayed check on one shared Handler, so errors appear only after typing pauses. On submit,
 * validate() runs the field checks in a fixed order. If all pass, it asks the server whether the
 * email is free. A positive answer leads to apiCall(), which stores the entries, requests an
 * emailed code and opens the code-entry screen.
 */
package com.app.kolloki.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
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

public class SignUpActivity extends AppCompatActivity {

    private EditText name_et, email_et, password_et, re_password_et;
    /**
     * Both the delayed checks and validate() overwrite these strings, so each holds whichever read
     * of its field happened last.
     */
    private String name_st, email_st, password_st, re_password_st;
    /**
     * Each pending delayed check is kept in a field so the next keystroke can remove exactly that
     * instance from the handler before posting a new one.
     */
    private Runnable runnable, passwordRunnable, rePasswordRunnable;
    /**
     * One main-thread handler runs all three delayed checks; onDestroy empties it.
     */
    private Handler handler;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with Calligraphy so its font settings apply to views inflated by
        // this screen.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_up);

        TextView sign_in_tv = findViewById(R.id.signUp_here_tv);
        Button sign_up_btn = findViewById(R.id.sign_up_btn);
        name_et = findViewById(R.id.signUp_name_et);
        email_et = findViewById(R.id.signUp_email_et);
        password_et = findViewById(R.id.signUp_password_et);
        re_password_et = findViewById(R.id.signUp_rePassword_et);
        handler = new Handler();

        sign_in_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent sign_in_intent = new Intent(SignUpActivity.this, SignInActivity.class);
                startActivity(sign_in_intent);
                // Finishing here means pressing back on the sign-in screen does not return to
                // sign-up.
                finish();
            }
        });

        sign_up_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                validate();
            }
        });

        /*
         *   Copy disables in password field*/
        password_et.setCustomSelectionActionModeCallback(new ActionMode.Callback() {
            /*Copy password disables*/
            @Override
            public boolean onCreateActionMode(ActionMode actionMode, Menu menu) {
                // Returning false stops the selection action mode from starting, so no copy, cut
                // or paste bar appears for the password text.
                return false;
            }

            @Override
            public boolean onPrepareActionMode(ActionMode actionMode, Menu menu) {
                return false;
            }

            @Override
            public boolean onActionItemClicked(ActionMode actionMode, MenuItem menuItem) {
                return false;
            }

            @Override
            public void onDestroyActionMode(ActionMode actionMode) {

            }
        });

        // Same selection block for the repeat field, so neither password can be copied out through
        // the selection bar.
        re_password_et.setCustomSelectionActionModeCallback(new ActionMode.Callback() {
            /*Copy re-password disables*/
            @Override
            public boolean onCreateActionMode(ActionMode actionMode, Menu menu) {
                return false;
            }

            @Override
            public boolean onPrepareActionMode(ActionMode actionMode, Menu menu) {
                return false;
            }

            @Override
            public boolean onActionItemClicked(ActionMode actionMode, MenuItem menuItem) {
                return false;
            }

            @Override
            public void onDestroyActionMode(ActionMode actionMode) {

            }
        });

        email_et.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Removing the pending check on every change and posting a fresh one after it
                // makes the check run once per pause. Keys typed at 0, 1 and 2 seconds give a
                // single check at 5 seconds.
                handler.removeCallbacks(runnable);
            }

            @Override
            public void afterTextChanged(Editable editable) {
                runnable = new Runnable() {
                    @Override
                    public void run() {
                        // The text is read when the delay ends, not when the check was posted, so
                        // it sees the latest input.
                        email_st = email_et.getText().toString().trim();
                        if (!Utils.isValidEmail(email_st)) {
                            email_et.setError((getString(R.string.email_valid)));
                        }
                    }
                };
                // The 3000 ms delay is the pause length that triggers the check.
                handler.postDelayed(runnable, 3000);
            }
        });

        password_et.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                handler.removeCallbacks(passwordRunnable);
            }

            @Override
            public void afterTextChanged(Editable editable) {
                passwordRunnable = new Runnable() {
                    @Override
                    public void run() {
                        // The password is trimmed before its format check, so surrounding spaces
                        // do not count.
                        password_st = password_et.getText().toString().trim();
                        if (!Utils.isValidPassword(password_st)) {
                            password_et.setError((getString(R.string.minimum_valid)));
                        }
                    }
                };
                handler.postDelayed(passwordRunnable, 3000);
            }
        });

        re_password_et.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                handler.removeCallbacks(rePasswordRunnable);
            }

            @Override
            public void afterTextChanged(Editable editable) {
                rePasswordRunnable = new Runnable() {
                    @Override
                    public void run() {
                        // Both fields are read fresh so the match test uses the current password,
                        // even if it changed after the repeat was typed.
                        password_st = password_et.getText().toString().trim();
                        re_password_st = re_password_et.getText().toString().trim();
                        // The repeat's own format is tested first, and the mismatch message shows
                        // only once that format passes.
                        if (!Utils.isValidPassword(re_password_st)) {
                            re_password_et.setError((getString(R.string.re_password_valid)));
                        } else if (!Utils.isValidPasswords(password_st, re_password_st)) {
                            re_password_et.setError((getString(R.string.match_valid)));
                        }
                    }
                };
                handler.postDelayed(rePasswordRunnable, 3000);
            }
        });

    }

    @Override
    public void onBackPressed() {
        // The keyboard is hidden before each lifecycle hand-off so it does not stay open over the
        // next screen.
        Utils.hideKeyboard(this);
        super.onBackPressed();
    }

    @Override
    protected void onResume() {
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
        // Drops every pending delayed check so none calls setError on this screen's views after it
        // is destroyed.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /*
     *   Validate sign up form*/
    private void validate() {
        name_st = name_et.getText().toString().trim();
        email_st = email_et.getText().toString().trim();
        password_st = password_et.getText().toString().trim();
        re_password_st = re_password_et.getText().toString().trim();
        // Only when all three fail together (empty name, bad email, passwords not matching) does
        // every field get a blank error mark plus one dialog. Any other failure falls through to
        // the first failing check below, so one error shows at a time.
        if ((name_st.length() == 0) && !Utils.isValidEmail(email_st)
                && !Utils.isValidPasswords(password_st, re_password_st)) {
            name_et.setError(" ");
            email_et.setError(" ");
            password_et.setError(" ");
            re_password_et.setError(" ");
            Utils.alrtDialog(this, (getString(R.string.invalid)));
        } else if (name_st.length() == 0) {
            name_et.setError((getString(R.string.name_valid)));
        } else if (!Utils.isValidEmail(email_st)) {
            email_et.setError((getString(R.string.email_valid)));
        } else if (!Utils.isValidPassword(password_st)) {
            password_et.setError((getString(R.string.minimum_valid)));
        } else if (!Utils.isValidPassword(re_password_st)) {
            re_password_et.setError((getString(R.string.re_password_valid)));
        } else if (Utils.isValidPasswords(password_st, re_password_st)) {
            Utils.hideKeyboard(SignUpActivity.this);
            if (NoInternet.onReceive()) {
                // The loading dialog shown here is dismissed in the account-check callback below.
                Utils.showLoading(SignUpActivity.this);
                JSONObject request = new JSONObject();
                try {
                    // Only the email goes to the account check; the name and password stay local
                    // until apiCall stores them.
                    request.put("email", "" + email_st);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                VolleyRequest.volleyStringPost(SignUpActivity.this, ApiCall.verifyAccount, new VolleyCallback() {
                    @Override
                    public void onSuccess(JSONObject response) {
                        Utils.dismissLoading();
                        // The success field is read as text. Only "true", in any case, proceeds,
                        // and a missing field reads as an empty string and is treated as an
                        // existing email.
                        boolean status = Boolean.parseBoolean(response.optString("success"));
                        if (status) {
                            apiCall();
                        } else {
                            Toast.makeText(SignUpActivity.this, R.string.email_exists, Toast.LENGTH_SHORT).show();
                        }
                    }
                }, request);
            } else {
                Toast.makeText(this, R.string.no_internet, Toast.LENGTH_SHORT).show();
            }
        } else {
            re_password_et.setError((getString(R.string.match_valid)));
        }
    }

    private void apiCall() {
        if (NoInternet.onReceive()) {
            // The entries are saved before the code request is sent, so they are already stored
            // when the response arrives and the next screen opens.
            SharedHelper.putKey(SignUpActivity.this, "name_login", name_st);
            SharedHelper.putKey(SignUpActivity.this, "email_login", email_st);
            SharedHelper.putKey(SignUpActivity.this, "pwd_login", password_st);
            JSONObject request = new JSONObject();
            try {
                request.put("email", "" + email_st);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            VolleyRequest.volleyStringPost(SignUpActivity.this, ApiCall.emailverifyOTP, new VolleyCallback() {
                @Override
                public void onSuccess(JSONObject response) {
                    Utils.dismissLoading();
                    String otp = response.optString("otp");
                    // The code from the response is kept under "otp_sign" for the code-entry step.
                    SharedHelper.putKey(SignUpActivity.this, "otp_sign", otp);
                    Toast.makeText(SignUpActivity.this, R.string.otp_send, Toast.LENGTH_SHORT).show();
                    Intent sign_up_intent = new Intent(SignUpActivity.this, EnterOtpActivity.class);
                    // The "main" extra set to "1" is passed to the code-entry screen along with
                    // the launch.
                    sign_up_intent.putExtra("main", "1");
                    sign_up_intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    // setFlags replaces every earlier flag, including CLEAR_TOP added above.
                    // NEW_TASK with CLEAR_TASK empties the current task, so back cannot return to
                    // sign-up.
                    sign_up_intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(sign_up_intent);
                }
            }, request);
        } else {
            Toast.makeText(this, R.string.no_internet, Toast.LENGTH_SHORT).show();
        }
    }

}
