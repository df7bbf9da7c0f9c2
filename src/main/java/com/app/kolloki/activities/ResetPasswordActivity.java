/*
 * Lets the user set a new password. On each button press the trimmed values of both fields are
 * checked in a fixed order. Only when every check passes and NoInternet.onReceive() returns true
 * is a JSON body with the new password and the stored email_signin value posted to
 * ApiCall.enterNewPassword. A reply with the matching message saves the returned email and
 * password as login keys and restarts the task at SignInActivity. Separately, each field's
 * TextWatcher schedules a recheck that shows an inline error three seconds after an edit.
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

public class ResetPasswordActivity extends AppCompatActivity {
    /**
     * Trimmed copies of the field text. The click handler and the delayed checks re-read them from
     * the EditTexts just before each use, so they only hold whatever was read last.
     */
    private String newPassword;
    private String confirmPassword;
    private EditText newPassword_et;
    private EditText confirmPassword_et;

    /**
     * Wrapping the base context with Calligraphy lets its font handling reach views inflated by
     * this activity.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_password);
        Button button = (Button) findViewById(R.id.act_reset_btn);
        this.newPassword_et = (EditText) findViewById(R.id.act_reset_new_et);
        this.confirmPassword_et = (EditText) findViewById(R.id.act_reset_confirm_et);
        button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Values are read and trimmed at click time, so leading or trailing spaces never
                // reach validation or the request.
                ResetPasswordActivity.this.newPassword = ResetPasswordActivity.this.newPassword_et.getText().toString().trim();
                ResetPasswordActivity.this.confirmPassword = ResetPasswordActivity.this.confirmPassword_et.getText().toString().trim();
                // Checks stop at the first failure: the pair first, then the new password alone,
                // then the confirmation alone. Each press sets one error, except the pair case,
                // which marks both fields.
                if (!Utils.isValidPasswords(ResetPasswordActivity.this.newPassword, ResetPasswordActivity.this.confirmPassword)) {
                    ResetPasswordActivity.this.newPassword_et.setError(ResetPasswordActivity.this.getString(R.string.enter_password_valid));
                    ResetPasswordActivity.this.confirmPassword_et.setError("");
                } else if (!Utils.isValidPassword(ResetPasswordActivity.this.newPassword)) {
                    ResetPasswordActivity.this.newPassword_et.setError(ResetPasswordActivity.this.getString(R.string.password_valid));
                } else if (!Utils.isValidPassword(ResetPasswordActivity.this.confirmPassword)) {
                    ResetPasswordActivity.this.confirmPassword_et.setError(ResetPasswordActivity.this.getString(R.string.re_password_valid));
                } else if (NoInternet.onReceive()) {
                    // The loading indicator shown here is dismissed inside onSuccess.
                    Utils.showLoading(ResetPasswordActivity.this);
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("password", "" + ResetPasswordActivity.this.newPassword);
                        // The account email is not taken from this screen but from the
                        // email_signin key, so that key must be stored before this activity is
                        // used.
                        jsonObject.put("email", "" + SharedHelper.getKey(ResetPasswordActivity.this, "email_signin"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    VolleyRequest.volleyStringPost(ResetPasswordActivity.this, ApiCall.enterNewPassword, new VolleyCallback() {
                        public void onSuccess(JSONObject response) {
                            Utils.dismissLoading();
                            String message = response.optString("message");
                            String email_st = response.optString("email");
                            String password_st = response.optString("password");
                            // Success is recognised only by this exact message, compared ignoring
                            // case. Any other message falls through to the failure toast,
                            // including the empty string optString returns for a missing key.
                            if (message.equalsIgnoreCase("Password Updated Successfully")) {
                                // The email and password saved here come from the server reply,
                                // not from the fields.
                                SharedHelper.putKey(ResetPasswordActivity.this, "email_login", "" + email_st);
                                SharedHelper.putKey(ResetPasswordActivity.this, "pwd_login", "" + password_st);
                                Toast.makeText(ResetPasswordActivity.this, R.string.password_updated_success, Toast.LENGTH_SHORT).show();
                                Intent intent = new Intent(ResetPasswordActivity.this, SignInActivity.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                // NEW_TASK with CLEAR_TASK clears the current task, so
                                // SignInActivity becomes its only activity and back cannot return
                                // to this screen.
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                ResetPasswordActivity.this.startActivity(intent);
                                Utils.hideKeyboard(ResetPasswordActivity.this);
                                // Returning here skips the failure toast below.
                                return;
                            }
                            Toast.makeText(ResetPasswordActivity.this, R.string.email_updated_fail, Toast.LENGTH_SHORT).show();
                        }
                    }, jsonObject);
                } else {
                    Toast.makeText(ResetPasswordActivity.this, R.string.no_internet, Toast.LENGTH_SHORT).show();
                }
            }
        });
        this.newPassword_et.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence cs, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence cs, int start, int before, int count) {
            }

            // Every edit posts a fresh Runnable on a new Handler with a 3000 ms delay, and none is
            // cancelled, so typing five characters queues five checks. Each check reads the field
            // when it runs, so all of them judge the latest text.
            public void afterTextChanged(Editable s) {
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        ResetPasswordActivity.this.newPassword = ResetPasswordActivity.this.newPassword_et.getText().toString().trim();
                        if (!Utils.isValidPassword(ResetPasswordActivity.this.newPassword)) {
                            ResetPasswordActivity.this.newPassword_et.setError(ResetPasswordActivity.this.getString(R.string.password_valid));
                        }
                    }
                }, 3000);
            }
        });
        this.confirmPassword_et.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence cs, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence cs, int start, int before, int count) {
            }

            public void afterTextChanged(Editable s) {
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        // Both values are re-read because the pair check below compares the
                        // current new-password text with the confirmation.
                        ResetPasswordActivity.this.newPassword = ResetPasswordActivity.this.newPassword_et.getText().toString().trim();
                        ResetPasswordActivity.this.confirmPassword = ResetPasswordActivity.this.confirmPassword_et.getText().toString().trim();
                        // The confirmation is checked alone before the pair, so the match_valid
                        // error appears only once the confirmation passes Utils.isValidPassword.
                        if (!Utils.isValidPassword(ResetPasswordActivity.this.confirmPassword)) {
                            ResetPasswordActivity.this.confirmPassword_et.setError(ResetPasswordActivity.this.getString(R.string.re_password_valid));
                        } else if (!Utils.isValidPasswords(ResetPasswordActivity.this.newPassword, ResetPasswordActivity.this.confirmPassword)) {
                            ResetPasswordActivity.this.confirmPassword_et.setError(ResetPasswordActivity.this.getString(R.string.match_valid));
                        }
                    }
                }, 3000);
            }
        });
        // Suppress the text selection menu (copy/paste) on the password fields
        this.newPassword_et.setCustomSelectionActionModeCallback(new ActionMode.Callback() {
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                // Returning false stops the action mode from starting.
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
        this.confirmPassword_et.setCustomSelectionActionModeCallback(new ActionMode.Callback() {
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
    }

    /**
     * The keyboard is hidden on resume, stop and destroy, each time before the superclass call.
     */
    protected void onResume() {
        Utils.hideKeyboard(this);
        super.onResume();
    }

    protected void onStop() {
        Utils.hideKeyboard(this);
        super.onStop();
    }

    protected void onDestroy() {
        Utils.hideKeyboard(this);
        super.onDestroy();
    }
}
