/*
 * Signs a user in. The button handler validates the trimmed email and password and, if
 * NoInternet.onReceive() returns true, apiCall posts them to ApiCall.login. The login reply's
 * fields are stored as SharedHelper keys, then a second request sends the stored fcm_token to
 * ApiCall.deviceToken. Only that second success hides the loading indicator and starts
 * MainFeedActivity in a fresh task. While the user types, a shared Handler debounces the field
 * checks so an error appears three seconds after the last edit.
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

public class SignInActivity extends AppCompatActivity {
    private EditText email_et;
    /**
     * Trimmed field values, set by the click handler or the delayed checks; apiCall sends whatever
     * was stored last.
     */
    private String email_st;
    /**
     * Both TextWatchers share one Handler and one runnable field, so an edit in either field
     * cancels whichever check is still pending, not only that field's own.
     */
    private Handler handler;
    private EditText password_et;
    private String password_st;
    private Runnable runnable;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_in);
        TextView forgotPasswordTv = (TextView) findViewById(R.id.signIn_forgot_tv);
        TextView signUpTv = (TextView) findViewById(R.id.signIn_here_tv);
        Button button = (Button) findViewById(R.id.sign_in_btn);
        this.email_et = (EditText) findViewById(R.id.signIn_email_et);
        this.password_et = (EditText) findViewById(R.id.signIn_password_et);
        this.handler = new Handler();
        forgotPasswordTv.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                Intent intent = new Intent(SignInActivity.this, ForgotPasswordActivity.class);
                // Passes forgot_reset = true to ForgotPasswordActivity. This activity is not
                // finished, so back returns to it.
                intent.putExtra("forgot_reset", true);
                SignInActivity.this.startActivity(intent);
            }
        });
        signUpTv.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                Intent intent = new Intent(SignInActivity.this, SignUpActivity.class);
                SignInActivity.this.startActivity(intent);
                // Unlike the forgot-password link, sign-up finishes this activity, so back from
                // sign-up does not return here.
                SignInActivity.this.finish();
            }
        });
        button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                SignInActivity.this.email_st = SignInActivity.this.email_et.getText().toString().trim();
                SignInActivity.this.password_st = SignInActivity.this.password_et.getText().toString().trim();
                // Email is checked before password and only the first failing field gets an error,
                // so a bad password is reported only once the email passes.
                if (!Utils.isValidEmail(SignInActivity.this.email_st)) {
                    SignInActivity.this.email_et.setError(SignInActivity.this.getString(R.string.email_valid));
                } else if (!Utils.isValidPassword(SignInActivity.this.password_st)) {
                    SignInActivity.this.password_et.setError(SignInActivity.this.getString(R.string.enter_password_valid));
                } else if (NoInternet.onReceive()) {
                    Utils.showLoading(SignInActivity.this);
                    // This showLoading is matched by the dismissLoading in the deviceToken
                    // callback, which runs after both requests.
                    SignInActivity.this.apiCall();
                } else {
                    Toast.makeText(SignInActivity.this, R.string.no_internet, Toast.LENGTH_SHORT).show();
                }
            }
        });
        // Suppress the text selection menu (copy/paste) on the password field
        this.password_et.setCustomSelectionActionModeCallback(new ActionMode.Callback() {
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                return false;
            }

            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                return false;
            }

            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                return false;
            }

            public void onDestroyActionMode(ActionMode mode) {
            }
        });
        this.email_et.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence cs, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence cs, int start, int before, int count) {
                // Removing the pending check on every change and posting a new one afterwards
                // debounces the checks. While keystrokes come less than 3000 ms apart, only the
                // check from the last keystroke runs, three seconds after it.
                SignInActivity.this.handler.removeCallbacks(SignInActivity.this.runnable);
            }

            public void afterTextChanged(Editable s) {
                SignInActivity.this.runnable = new Runnable() {
                    public void run() {
                        // The field is re-read when the check runs, not when it was posted.
                        SignInActivity.this.email_st = SignInActivity.this.email_et.getText().toString().trim();
                        if (!Utils.isValidEmail(SignInActivity.this.email_st)) {
                            SignInActivity.this.email_et.setError(SignInActivity.this.getString(R.string.email_valid));
                        }
                    }
                };
                SignInActivity.this.handler.postDelayed(SignInActivity.this.runnable, 3000);
            }
        });
        this.password_et.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence cs, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence cs, int start, int before, int count) {
                SignInActivity.this.handler.removeCallbacks(SignInActivity.this.runnable);
            }

            public void afterTextChanged(Editable s) {
                SignInActivity.this.runnable = new Runnable() {
                    public void run() {
                        SignInActivity.this.password_st = SignInActivity.this.password_et.getText().toString().trim();
                        if (!Utils.isValidPassword(SignInActivity.this.password_st)) {
                            SignInActivity.this.password_et.setError(SignInActivity.this.getString(R.string.enter_password_valid));
                        }
                    }
                };
                SignInActivity.this.handler.postDelayed(SignInActivity.this.runnable, 3000);
            }
        });
    }

    public void onBackPressed() {
        Utils.hideKeyboard(this);
        super.onBackPressed();
    }

    /**
     * The keyboard is hidden on resume and on destroy as well as on back.
     */
    protected void onResume() {
        Utils.hideKeyboard(this);
        super.onResume();
    }

    protected void onDestroy() {
        Utils.hideKeyboard(this);
        super.onDestroy();
    }

    /**
     * Builds the login body from the values read at click time; the catch only prints a stack
     * trace.
     */
    private void apiCall() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("email", "" + this.email_st);
            jsonObject.put("password", "" + this.password_st);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        VolleyRequest.volleyStringPost(this, ApiCall.login, new VolleyCallback() {
            // No status or message is checked here: every reply that reaches onSuccess is stored,
            // and optString turns missing keys into empty strings.
            public void onSuccess(JSONObject response) {
                String email_st = response.optString("email");
                String name_st = response.optString("userName");
                String accessToken_st = response.optString("accessToken");
                String password_st = response.optString("password");
                String myImage = response.optString("userImage");
                String id = response.optString("userId");
                SharedHelper.putKey(SignInActivity.this, "name_login", name_st);
                SharedHelper.putKey(SignInActivity.this, "email_login", email_st);
                SharedHelper.putKey(SignInActivity.this, "pwd_login", password_st);
                SharedHelper.putKey(SignInActivity.this, "accessToken", accessToken_st);
                SharedHelper.putKey(SignInActivity.this, "myImage", myImage);
                SharedHelper.putKey(SignInActivity.this, "userId", id);
                // The splash key is set to loggedIn before the device-token request is sent, so it
                // stays stored even if that second request never succeeds.
                SharedHelper.putKey(SignInActivity.this, "splash", "loggedIn");
                JSONObject jsonObject2 = new JSONObject();
                try {
                    jsonObject2.put("email", "" + email_st);
                    // stripeStatus is always sent as "1" here, and deviceToken comes from the
                    // stored fcm_token key.
                    jsonObject2.put("stripeStatus", "1");
                    jsonObject2.put("deviceToken", "" + SharedHelper.getKey(SignInActivity.this, "fcm_token"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                VolleyRequest.volleyStringPost(SignInActivity.this, ApiCall.deviceToken, new VolleyCallback() {
                    public void onSuccess(JSONObject response) {
                        // Only this nested callback dismisses the loading indicator and navigates;
                        // it does not read its response.
                        Utils.dismissLoading();
                        Toast.makeText(SignInActivity.this, R.string.login_success, Toast.LENGTH_SHORT).show();
                        Intent intent = new Intent(SignInActivity.this, MainFeedActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        // NEW_TASK with CLEAR_TASK clears the task and removes this sign-in
                        // screen, so back from the feed does not return to it.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        SignInActivity.this.startActivity(intent);
                    }
                }, jsonObject2);
            }
        }, jsonObject);
    }
}
