/*
 * Welcome screen offering sign-up, sign-in, the Terms of Service and Privacy Policy pages, and
 * Facebook login. The Facebook path runs through chained asynchronous callbacks. First it checks
 * connectivity and asks for the public_profile and email permissions. On success it reads the
 * user's name, email and picture with a Graph "me" request, then posts them to the facebookLogin
 * endpoint. It stores the returned session data through SharedHelper, posts the device token, and
 * only then opens the next screen. The login result reaches the registered callback only because
 * onActivityResult forwards it to the shared callbackManager, so that manager must exist before
 * any login starts.
 */
package com.app.kolloki.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.app.kolloki.R;
import com.app.kolloki.helper.ApiCall;
import com.app.kolloki.helper.NoInternet;
import com.app.kolloki.helper.SharedHelper;
import com.app.kolloki.helper.Utils;
import com.app.kolloki.helper.VolleyCallback;
import com.app.kolloki.helper.VolleyRequest;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.util.Arrays;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class WelcomeActivity extends AppCompatActivity {

    /**
     * Created once in onCreate and shared by the Facebook login callback and onActivityResult,
     * which feeds it the login result.
     */
    private CallbackManager callbackManager;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context so the Calligraphy library can apply its font handling to views
        // this activity inflates.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must be created before the Facebook button can be tapped, since both the callback
        // registration and onActivityResult use it.
        callbackManager = CallbackManager.Factory.create();
        setContentView(com.app.kolloki.R.layout.activity_welcome_page);
        Button createAccBtn = findViewById(R.id.welcome_create_account_btn);
        Button loginBtn = findViewById(R.id.welcome_login_btn);
        Button fbBtn = findViewById(R.id.welcome_fbBtn);
        TextView terms_tv = findViewById(R.id.welcome_terms_tv);

        String data = "Terms of Service";
        SpannableString content = new SpannableString(data);
        // The underline covers indices 0 to 16, the whole of "Terms of Service". The builder then
        // appends " and" without a span, giving "Terms of Service and" with only the first 16
        // characters underlined.
        content.setSpan(new UnderlineSpan(), 0, data.length(), 0);
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
        spannableStringBuilder.append(content).append(" ").append("and");
        terms_tv.setText(spannableStringBuilder);

        TextView privacy_policy_tv = findViewById(R.id.privacy_policy_tv);

        String data2 = "Privacy Policy";
        SpannableString content2 = new SpannableString(data2);
        content2.setSpan(new UnderlineSpan(), 0, data2.length(), 0);
        SpannableStringBuilder spannableStringBuilder2 = new SpannableStringBuilder();
        // The plain leading space is not underlined; the span covers only the 14 characters of
        // "Privacy Policy".
        spannableStringBuilder2.append(" ").append(content2);
        privacy_policy_tv.setText(spannableStringBuilder2);

        terms_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(WelcomeActivity.this, TermsAndConditionActivity.class);
                startActivity(intent);
            }
        });

        privacy_policy_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(WelcomeActivity.this, PrivacyPolicyActivity.class);
                startActivity(intent);
            }
        });

        createAccBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(WelcomeActivity.this, SignUpActivity.class);
                startActivity(intent);
            }
        });

        loginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(WelcomeActivity.this, com.app.kolloki.activities.SignInActivity.class);
                startActivity(intent);
            }
        });

        fbBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Facebook login starts only when NoInternet.onReceive() returns true; otherwise
                // only the no_internet toast is shown.
                if (NoInternet.onReceive()) {
                    // Opens the Facebook login flow asking for both read permissions. Its result
                    // arrives later through onActivityResult, so the callback registered a few
                    // lines below is in place by the time it is delivered.
                    LoginManager.getInstance().logInWithReadPermissions(WelcomeActivity.this, Arrays.asList("public_profile", "email"));
                    // The loading indicator shown here is dismissed in the cancel, error,
                    // permission-denied, missing-data and exception branches below, and after the
                    // device-token request succeeds.
                    Utils.showLoading(WelcomeActivity.this);
                    LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
                        @Override
                        public void onSuccess(LoginResult loginResult) {
                            // Nothing further happens unless the login produced an access token.
                            if (loginResult.getAccessToken() != null) {
                                Set<String> deniedPermissions = loginResult.getRecentlyDeniedPermissions();
                                // Any permission refused in this attempt stops the flow before the
                                // Graph request. It asks again instead, and the new attempt
                                // reports back through this same callback.
                                if (deniedPermissions.size() != 0) {
                                    Utils.dismissLoading();
                                    // ask again for whichever permission was refused
                                    if (deniedPermissions.contains("email")) {
                                        // Email is checked first, so if both permissions were
                                        // refused only email is requested in this round.
                                        LoginManager.getInstance().logInWithReadPermissions(
                                                WelcomeActivity.this,
                                                Arrays.asList("email"));
                                    } else if (deniedPermissions.contains("public_profile")) {
                                        LoginManager.getInstance().logInWithReadPermissions(
                                                WelcomeActivity.this,
                                                Arrays.asList("public_profile"));
                                    }
                                } else {
                                    // Uses the token now held as current, which the successful
                                    // login has just set; the fields it returns are chosen by the
                                    // parameters set after this callback.
                                    GraphRequest graphRequest = GraphRequest.newMeRequest(AccessToken.getCurrentAccessToken(), new GraphRequest.GraphJSONObjectCallback() {
                                        @Override
                                        public void onCompleted(JSONObject object, GraphResponse response) {
                                            // Reads the body from the GraphResponse itself rather
                                            // than the object parameter.
                                            JSONObject jsonObject = response.getJSONObject();
                                            try {
                                                String name = jsonObject.optString("name");
                                                String email = jsonObject.optString("email");
                                                // getJSONObject throws JSONException when "picture"
                                                // is absent. If "data" is absent, optJSONObject
                                                // returns null and the optString call throws. Either
                                                // way the catch block below ends the attempt with
                                                // the login_fail toast.
                                                String pic = jsonObject.getJSONObject("picture").optJSONObject("data").optString("url");
                                                String accToken = AccessToken.getCurrentAccessToken().getToken();
                                                // optString returns an empty string for a missing
                                                // field, so a user who did not share an email fails
                                                // here and sees login_fail.
                                                if (name == null || email.isEmpty() || pic == null || accToken == null) {
                                                    Utils.dismissLoading();
                                                    Toast.makeText(WelcomeActivity.this, R.string.login_fail, Toast.LENGTH_SHORT).show();
                                                } else {
                                                    // Connectivity is checked again because the Graph
                                                    // request has taken time since the first check.
                                                    if (NoInternet.onReceive()) {
                                                        JSONObject jsonObject1 = new JSONObject();
                                                        // The "" + prefix stores each value as a string.
                                                        jsonObject1.put("name", "" + name);
                                                        jsonObject1.put("email", "" + email);
                                                        jsonObject1.put("socialToken", "" + accToken);
                                                        jsonObject1.put("userImage", "" + pic);
                                                        // Sends the Facebook profile and token to the app's
                                                        // own facebookLogin endpoint. The app session comes
                                                        // from its response, not from Facebook.
                                                        VolleyRequest.volleyStringPost(WelcomeActivity.this, ApiCall.facebookLogin, new VolleyCallback() {
                                                            @Override
                                                            public void onSuccess(JSONObject response) {
                                                                // A missing "stripeError" yields "", which
                                                                // parseBoolean reads as false and so counts as
                                                                // success. Only the text "true", in any letter case,
                                                                // takes the error branch.
                                                                boolean stripeError = Boolean.parseBoolean(response.optString("stripeError"));
                                                                if (!stripeError) {
                                                                    String accessToken_st = response.optString("accessToken");
                                                                    String email_st = response.optString("email");
                                                                    String name_st = response.optString("name");
                                                                    String myImage = response.optString("userImage");
                                                                    // These keys record the login method, the logged-in
                                                                    // state and the session values returned by the
                                                                    // server, for other screens to read from
                                                                    // SharedHelper.
                                                                    SharedHelper.putKey(WelcomeActivity.this, "facebook", "login");
                                                                    SharedHelper.putKey(WelcomeActivity.this, "splash", "loggedIn");
                                                                    SharedHelper.putKey(WelcomeActivity.this, "accessToken", "" + accessToken_st);
                                                                    SharedHelper.putKey(WelcomeActivity.this, "email_login", "" + email_st);
                                                                    SharedHelper.putKey(WelcomeActivity.this, "name_login", "" + name_st);
                                                                    SharedHelper.putKey(WelcomeActivity.this, "myImage", "" + myImage);
                                                                    JSONObject jsonObject2 = new JSONObject();
                                                                    try {
                                                                        jsonObject2.put("email", "" + email_st);
                                                                        jsonObject2.put("stripeStatus", "1");
                                                                        // The device token comes from the stored "fcm_token"
                                                                        // key, and stripeStatus is always sent as "1". A
                                                                        // JSONException here is only logged and the request
                                                                        // is still sent.
                                                                        jsonObject2.put("deviceToken", "" + SharedHelper.getKey(WelcomeActivity.this, "fcm_token"));
                                                                    } catch (JSONException e) {
                                                                        e.printStackTrace();
                                                                    }
                                                                    // Navigation waits for this second request to
                                                                    // succeed, so the stored session and device token
                                                                    // registration both happen before leaving this
                                                                    // screen.
                                                                    VolleyRequest.volleyStringPost(WelcomeActivity.this, ApiCall.deviceToken, new VolleyCallback() {
                                                                        @Override
                                                                        public void onSuccess(JSONObject response) {
                                                                            Utils.dismissLoading();
                                                                            String login = SharedHelper.getKey(WelcomeActivity.this, "login");
                                                                            Toast.makeText(WelcomeActivity.this, R.string.login_success, Toast.LENGTH_SHORT).show();
                                                                            // A stored "login" value of "first" sends the user
                                                                            // to PreUploadActivity and flips the value to
                                                                            // "second". Any other value goes to
                                                                            // MainFeedActivity, so later logins skip the
                                                                            // pre-upload screen.
                                                                            if (login.equalsIgnoreCase("first")) {
                                                                                Intent intent = new Intent(WelcomeActivity.this, com.app.kolloki.activities.PreUploadActivity.class);
                                                                                SharedHelper.putKey(WelcomeActivity.this, "login", "second");
                                                                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                                                // setFlags replaces the flags added on the previous
                                                                                // line. The intent ends with only NEW_TASK and
                                                                                // CLEAR_TASK, which start the destination as the
                                                                                // root of a fresh task, so Back does not return
                                                                                // here.
                                                                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                                                                startActivity(intent);
                                                                            } else {
                                                                                Intent intent = new Intent(WelcomeActivity.this, com.app.kolloki.activities.MainFeedActivity.class);
                                                                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                                                // Same flag handling as the first-login branch: the
                                                                                // destination becomes the only activity in a new
                                                                                // task.
                                                                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                                                                startActivity(intent);
                                                                            }
                                                                        }
                                                                    }, jsonObject2);
                                                                } else {
                                                                    // The server's message is shown in a dialog when it
                                                                    // reports a Stripe error.
                                                                    String message = response.optString("message");
                                                                    Utils.alrtDialog(WelcomeActivity.this, "" + message);
                                                                }
                                                            }
                                                        }, jsonObject1);
                                                    } else {
                                                        // The Graph data was valid but the connection
                                                        // dropped before posting it, so the indicator is
                                                        // cleared and the no_internet toast is shown.
                                                        Utils.dismissLoading();
                                                        Toast.makeText(WelcomeActivity.this, R.string.no_internet, Toast.LENGTH_SHORT).show();
                                                    }
                                                }
                                            } catch (Exception e) {
                                                // Catches the JSON and null failures from reading
                                                // the Graph response, as well as any JSONException
                                                // from building the request body.
                                                e.printStackTrace();
                                                Utils.dismissLoading();
                                                Toast.makeText(WelcomeActivity.this, R.string.login_fail, Toast.LENGTH_SHORT).show();
                                            }
                                        }
                                    });
                                    Bundle bundle = new Bundle();
                                    // Requests only these fields. picture.type(large) asks
                                    // Facebook for a large profile image, whose URL is read above
                                    // from picture.data.url.
                                    bundle.putString("fields", "id,name,email,picture.type(large)");
                                    graphRequest.setParameters(bundle);
                                    graphRequest.executeAsync();
                                }
                            }
                        }

                        @Override
                        public void onCancel() {
                            // A cancelled login only clears the indicator, with no message.
                            Utils.dismissLoading();
                        }

                        @Override
                        public void onError(FacebookException error) {
                            Utils.dismissLoading();
                            Toast.makeText(WelcomeActivity.this, R.string.fb_login_fail, Toast.LENGTH_SHORT).show();
                        }
                    });
                } else {
                    Toast.makeText(WelcomeActivity.this, R.string.no_internet, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards the Facebook login activity's result so the callback registered in the button
        // handler is invoked; without this line none of its methods would fire.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // The keyboard is hidden before each of these lifecycle steps runs its default handling.
        Utils.hideKeyboard(WelcomeActivity.this);
        super.onBackPressed();
    }

    @Override
    protected void onResume() {
        Utils.hideKeyboard(WelcomeActivity.this);
        super.onResume();
    }

    @Override
    protected void onStop() {
        Utils.hideKeyboard(WelcomeActivity.this);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        Utils.hideKeyboard(WelcomeActivity.this);
        super.onDestroy();
    }

}
