/*
 * Robolectric tests that drive the account flows through the AppHost helper: launch routing by the
 * stored splash state, notification links, intro and legal screens, sign-up with OTP, sign-in,
 * Facebook login, password reset, email change, logout and expired sessions. Each test checks the
 * screens started, field errors, toasts and dialogs. Server state is cross-checked by calling the
 * API directly through AppHost.api. The private helpers chain screens: await waits for the next
 * started intent after a reply and starts it, fromWelcome opens a form from the welcome screen,
 * and email gives every test a fresh address.
 */
package com.app.kolloki;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.app.kolloki.activities.EditProfileActivity;
import com.app.kolloki.activities.EnterOtpActivity;
import com.app.kolloki.activities.ForgotPasswordActivity;
import com.app.kolloki.activities.MainFeedActivity;
import com.app.kolloki.activities.PreUploadActivity;
import com.app.kolloki.activities.PrivacyPolicyActivity;
import com.app.kolloki.activities.ProfileActivity;
import com.app.kolloki.activities.ResetPasswordActivity;
import com.app.kolloki.activities.SignInActivity;
import com.app.kolloki.activities.SignUpActivity;
import com.app.kolloki.activities.SinglePhotoActivity;
import com.app.kolloki.activities.SplashScreenActivity;
import com.app.kolloki.activities.StartActivity;
import com.app.kolloki.activities.TermsAndConditionActivity;
import com.app.kolloki.activities.WelcomeActivity;
import com.app.kolloki.helper.SharedHelper;
import com.facebook.AccessToken;
import com.facebook.login.LoginManager;
import com.rd.PageIndicatorView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** Accounts: launch, intro, sign up, sign in, Facebook, passwords, email, logout. */
@RunWith(RobolectricTestRunner.class)
public class AccountsTest {

    /**
     * Counter appended to generated emails so two calls in the same nanosecond tick still differ.
     */
    private static int count;

    /**
     * The test sets no login state, so it relies on fresh preferences and expects the first screen
     * to be the intro with more than one slide.
     */
    @Test
    public void firstRunReachesIntroSlides() {
        Activity screen = AppHost.launch();
        assertTrue(screen instanceof StartActivity);
        ViewPager slides = screen.findViewById(R.id.start_vp);
        assertTrue(slides.getAdapter().getCount() > 1);
    }

    /**
     * The splash preference routes launches: "loggedOut" goes to welcome, and once
     * AppHost.signedIn sets up a session the same launch reaches the feed.
     */
    @Test
    public void launchRoutesByLoginState() {
        SharedHelper.putKey(app(), "splash", "loggedOut");
        assertTrue(AppHost.launch() instanceof WelcomeActivity);
        AppHost.signedIn(email(), "Launcher");
        assertTrue(AppHost.launch() instanceof MainFeedActivity);
    }

    /**
     * The splash reads type and the your_custom_data_key extra: like and comment start the photo
     * screen with that id as postId, and follow starts the profile with userId and userProfile set
     * to true.
     */
    @Test
    public void notificationOpensPhotoOrProfile() {
        Intent like = splash().putExtra("type", "like").putExtra("your_custom_data_key", "42");
        Intent opened = started(like);
        assertEquals(SinglePhotoActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("42", opened.getStringExtra("postId"));
        Intent comment = started(splash().putExtra("type", "comment").putExtra("your_custom_data_key", "43"));
        assertEquals(SinglePhotoActivity.class.getName(), comment.getComponent().getClassName());
        assertEquals("43", comment.getStringExtra("postId"));
        Intent follow = started(splash().putExtra("type", "follow").putExtra("your_custom_data_key", "7"));
        assertEquals(ProfileActivity.class.getName(), follow.getComponent().getClassName());
        assertEquals("7", follow.getStringExtra("userId"));
        assertTrue(follow.getBooleanExtra("userProfile", false));
        // Logged out, a type with no route of its own, such as contest, falls back to the welcome
        // screen.
        SharedHelper.putKey(app(), "splash", "loggedOut");
        Intent other = started(splash().putExtra("type", "contest").putExtra("your_custom_data_key", "8"));
        assertEquals(WelcomeActivity.class.getName(), other.getComponent().getClassName());
    }

    /**
     * Get started shows a terms dialog first; only accepting it starts welcome, and from there
     * both legal pages open and show their titles.
     */
    @Test
    public void introGetStartedLeadsToWelcomeWithTermsAndPrivacy() {
        Activity intro = AppHost.launch();
        assertEquals(3, ((ViewPager) intro.findViewById(R.id.start_vp)).getAdapter().getCount());
        assertTrue(intro.findViewById(R.id.start_pageIndicatorView) instanceof PageIndicatorView);
        AppHost.click(intro, R.id.start_btn);
        Dialog terms = ShadowDialog.getLatestDialog();
        assertTrue(terms.isShowing());
        terms.findViewById(R.id.custom_accept).performClick();
        Activity welcome = AppHost.next();
        assertTrue(welcome instanceof WelcomeActivity);
        AppHost.click(welcome, R.id.welcome_terms_tv);
        Activity page = AppHost.next();
        assertTrue(page instanceof TermsAndConditionActivity);
        assertTrue(AppHost.texts(page.getWindow().getDecorView()).contains(page.getString(R.string.terms_page_title)));
        // The same welcome activity is clicked again, so both legal links are checked from one
        // screen.
        AppHost.click(welcome, R.id.privacy_policy_tv);
        page = AppHost.next();
        assertTrue(page instanceof PrivacyPolicyActivity);
        assertTrue(AppHost.texts(page.getWindow().getDecorView()).contains(page.getString(R.string.privacy_page_title)));
    }

    /**
     * Full sign-up path: the OTP screen, a resend that must raise a new toast, the code read back
     * from the backend, the three pre-upload slides, and skip to the feed.
     */
    @Test
    public void signUpWithEmailedOtpReachesFeed() throws Exception {
        String email = email();
        Activity signUp = fromWelcome(R.id.welcome_create_account_btn);
        fillSignUp(signUp, "New Person", email, "secret12", "secret12");
        AppHost.click(signUp, R.id.sign_up_btn);
        Activity otp = await();
        assertTrue(otp instanceof EnterOtpActivity);
        int toasts = ShadowToast.shownToastCount();
        AppHost.click(otp, R.id.act_otp_resend);
        // The toast count is taken first, so the wait passes only on a toast shown after the
        // resend click.
        AppHost.waitFor(() -> ShadowToast.shownToastCount() > toasts);
        assertEquals(otp.getString(R.string.otp_send), ShadowToast.getTextOfLatestToast());
        typeOtp(otp, AppHost.backend().lastOtp(email));
        AppHost.click(otp, R.id.act_otp_confirm);
        Activity slides = await();
        assertTrue(slides instanceof PreUploadActivity);
        assertEquals(3, ((ViewPager) slides.findViewById(R.id.preUpload_vp)).getAdapter().getCount());
        AppHost.click(slides, R.id.preUpload_skip_tv);
        assertTrue(AppHost.next() instanceof MainFeedActivity);
        // The direct login proves the account was stored with the typed name and password.
        JSONObject login = AppHost.api("login", new JSONObject().put("email", email).put("password", "secret12"));
        assertEquals("New Person", login.getString("userName"));
        // A fresh launch lands on the feed, so the session was saved.
        assertTrue(AppHost.launch() instanceof MainFeedActivity);
    }

    /**
     * Each bad field sets its own EditText error and no OTP is issued. A taken email gets a toast,
     * and a wrong OTP shows the notify dialog and starts nothing, so login on the new address
     * still reports error "true".
     */
    @Test
    public void signUpChecksFieldsEmailAndOtp() throws Exception {
        String email = email();
        Activity signUp = fromWelcome(R.id.welcome_create_account_btn);
        fillSignUp(signUp, "", email, "secret12", "secret12");
        AppHost.click(signUp, R.id.sign_up_btn);
        assertEquals(signUp.getString(R.string.name_valid), error(signUp, R.id.signUp_name_et));
        fillSignUp(signUp, "Typo", "not-an-email", "secret12", "secret12");
        AppHost.click(signUp, R.id.sign_up_btn);
        assertEquals(signUp.getString(R.string.email_valid), error(signUp, R.id.signUp_email_et));
        fillSignUp(signUp, "Typo", email, "short", "short");
        AppHost.click(signUp, R.id.sign_up_btn);
        assertEquals(signUp.getString(R.string.minimum_valid), error(signUp, R.id.signUp_password_et));
        fillSignUp(signUp, "Typo", email, "secret12", "secret13");
        AppHost.click(signUp, R.id.sign_up_btn);
        assertEquals(signUp.getString(R.string.match_valid), error(signUp, R.id.signUp_rePassword_et));
        // A null OTP for the address shows that local validation stopped every attempt before the
        // server.
        assertNull(AppHost.backend().lastOtp(email));

        String taken = email();
        AppHost.account(taken, "Taken", "secret12");
        fillSignUp(signUp, "Again", taken, "secret12", "secret12");
        AppHost.click(signUp, R.id.sign_up_btn);
        AppHost.waitFor(() -> signUp.getString(R.string.email_exists).equals(ShadowToast.getTextOfLatestToast()));

        fillSignUp(signUp, "Typo", email, "secret12", "secret12");
        AppHost.click(signUp, R.id.sign_up_btn);
        Activity otp = await();
        String right = AppHost.backend().lastOtp(email);
        // Picks a code certain to differ from the real one: 1111 if the real one is 0000, else
        // 0000.
        typeOtp(otp, right.equals("0000") ? "1111" : "0000");
        AppHost.click(otp, R.id.act_otp_confirm);
        assertEquals(otp.getString(R.string.wrong_otp), dialogText());
        // No activity may start after the wrong code.
        assertNull(AppHost.next());
        JSONObject login = AppHost.api("login", new JSONObject().put("email", email).put("password", "secret12"));
        assertEquals("true", login.getString("error"));
    }

    /**
     * Validation also runs after a typing pause: after 3 seconds of idle main looper the email
     * error appears without pressing the button. A second sign-up screen destroyed before the
     * pause must get no error, so the pending check is expected to end with that screen.
     */
    @Test
    public void signUpChecksEachFieldAfterAPauseInTyping() {
        Activity signUp = fromWelcome(R.id.welcome_create_account_btn);
        AppHost.type(signUp, R.id.signUp_email_et, "not-an-email");
        AppHost.type(signUp, R.id.signUp_password_et, "secret12");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(signUp.getString(R.string.email_valid), error(signUp, R.id.signUp_email_et));
        ActivityController<SignUpActivity> left = Robolectric.buildActivity(SignUpActivity.class).setup();
        AppHost.type(left.get(), R.id.signUp_password_et, "abc");
        left.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertNull(error(left.get(), R.id.signUp_password_et));
    }

    /**
     * Checks local email validation, the server's wrong-password toast, and a retry after
     * cancelling a stalled loader; the sign-in then reaches the feed and stores "loggedIn".
     */
    @Test
    public void signInWithPasswordReachesFeed() throws Exception {
        String email = email();
        AppHost.account(email, "Signer", "secret12");
        Activity signIn = fromWelcome(R.id.welcome_login_btn);
        AppHost.type(signIn, R.id.signIn_email_et, "not-an-email");
        AppHost.click(signIn, R.id.sign_in_btn);
        assertEquals(signIn.getString(R.string.email_valid), error(signIn, R.id.signIn_email_et));
        assertNull(AppHost.next());
        AppHost.type(signIn, R.id.signIn_email_et, email);
        AppHost.type(signIn, R.id.signIn_password_et, "wrong12");
        AppHost.click(signIn, R.id.sign_in_btn);
        AppHost.waitFor(() -> "Wrong password".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(AppHost.next());
        AppHost.type(signIn, R.id.signIn_password_et, "secret12");
        RequestQueue queue = AppHost.queue();
        queue.stop(); // the network stalls: the user taps outside the loader and signs in again
        try {
            AppHost.click(signIn, R.id.sign_in_btn);
            Dialog loader = ShadowDialog.getLatestDialog();
            loader.cancel();
            AppHost.waitFor(() -> !loader.isShowing());
            AppHost.click(signIn, R.id.sign_in_btn);
            // The second tap must show a fresh loader, not the cancelled one.
            assertTrue(ShadowDialog.getLatestDialog() != loader && ShadowDialog.getLatestDialog().isShowing());
        } finally {
            // Restarted in finally so the held sign-in requests still go through even if an
            // assertion above fails.
            queue.start();
        }
        // Once the queue runs, the pending sign-in completes and opens the feed.
        assertTrue(await() instanceof MainFeedActivity);
        assertEquals("loggedIn", SharedHelper.getKey(app(), "splash"));
        assertTrue(AppHost.launch() instanceof MainFeedActivity);
    }

    /**
     * Tapping the Facebook button reaches the feed, and the stored accessToken works on the
     * server: navbar returns the expected profile name.
     */
    @Test
    public void facebookSignInReachesFeed() throws Exception {
        SharedHelper.putKey(app(), "splash", "loggedOut");
        Activity welcome = AppHost.launch();
        AppHost.click(welcome, R.id.welcome_fbBtn);
        assertTrue(await() instanceof MainFeedActivity);
        JSONObject navbar = AppHost.api("navbar", new JSONObject().put("accessToken", SharedHelper.getKey(app(), "accessToken")));
        assertEquals("Stand-in User", navbar.getJSONArray("navbar").getJSONObject(0).getString("name"));
    }

    /**
     * After the SDK token appears, the test logs out before the app finishes; the app must toast
     * login_fail and close its loader.
     */
    @Test
    public void facebookSignInLostBeforeTheProfileSaysSo() {
        SharedHelper.putKey(app(), "splash", "loggedOut");
        LoginManager.getInstance().logOut();
        Activity welcome = AppHost.launch();
        // The click is direct and the looper is stepped one task at a time, so the test can act in
        // the gap right after the token exists.
        welcome.findViewById(R.id.welcome_fbBtn).performClick();
        while (AccessToken.getCurrentAccessToken() == null) shadowOf(Looper.getMainLooper()).runOneTask();
        LoginManager.getInstance().logOut();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(welcome.getString(R.string.login_fail), ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    /**
     * Forgot-password flow: a malformed address is rejected locally, a wrong OTP shows the dialog,
     * the right one opens reset, mismatched passwords are rejected, and matching ones return to
     * sign-in, where the new password works.
     */
    @Test
    public void forgotPasswordWithOtpSetsNewPassword() throws Exception {
        String email = email();
        AppHost.account(email, "Forgetful", "secret12");
        Activity signIn = fromWelcome(R.id.welcome_login_btn);
        AppHost.click(signIn, R.id.signIn_forgot_tv);
        Activity forgot = AppHost.next();
        assertEquals(forgot.getString(R.string.forgot_password), ((TextView) forgot.findViewById(R.id.act_forgot_title)).getText().toString());
        assertEquals(View.VISIBLE, forgot.findViewById(R.id.forgot_ln).getVisibility());
        AppHost.type(forgot, R.id.forgot_email_et, "nobody@");
        AppHost.click(forgot, R.id.act_forgot_btn);
        assertEquals(forgot.getString(R.string.email_valid), error(forgot, R.id.forgot_email_et));
        AppHost.type(forgot, R.id.forgot_email_et, email);
        AppHost.click(forgot, R.id.act_forgot_btn);
        Activity otp = await();
        assertTrue(otp instanceof EnterOtpActivity);
        String right = AppHost.backend().lastOtp(email);
        typeOtp(otp, right.equals("0000") ? "1111" : "0000");
        AppHost.click(otp, R.id.act_otp_confirm);
        AppHost.waitFor(() -> otp.getString(R.string.wrong_otp).equals(dialogText()));
        typeOtp(otp, right);
        AppHost.click(otp, R.id.act_otp_confirm);
        Activity reset = await();
        assertTrue(reset instanceof ResetPasswordActivity);
        AppHost.type(reset, R.id.act_reset_new_et, "newpass1");
        AppHost.type(reset, R.id.act_reset_confirm_et, "newpass2");
        AppHost.click(reset, R.id.act_reset_btn);
        // The mismatch error lands on the new-password field, not on the confirm field.
        assertEquals(reset.getString(R.string.enter_password_valid), error(reset, R.id.act_reset_new_et));
        AppHost.type(reset, R.id.act_reset_confirm_et, "newpass1");
        AppHost.click(reset, R.id.act_reset_btn);
        Activity again = await();
        assertTrue(again instanceof SignInActivity);
        AppHost.type(again, R.id.signIn_email_et, email);
        AppHost.type(again, R.id.signIn_password_et, "newpass1");
        AppHost.click(again, R.id.sign_in_btn);
        assertTrue(await() instanceof MainFeedActivity);
    }

    /**
     * Started with forgot_reset false, the same screen changes the email. After the right OTP it
     * opens edit profile and saves email_login, and the server accepts login with the new address
     * and the old password.
     */
    @Test
    public void changeEmailWithOtp() throws Exception {
        String email = email();
        AppHost.signedIn(email, "Mover");
        Activity change = AppHost.start(new Intent(app(), ForgotPasswordActivity.class).putExtra("forgot_reset", false));
        assertEquals(change.getString(R.string.new_email), ((TextView) change.findViewById(R.id.act_forgot_title)).getText().toString());
        AppHost.type(change, R.id.forgot_email_et, "");
        AppHost.click(change, R.id.act_forgot_btn);
        assertEquals(change.getString(R.string.email_valid), error(change, R.id.forgot_email_et));
        String fresh = email();
        AppHost.type(change, R.id.forgot_email_et, fresh);
        AppHost.click(change, R.id.act_forgot_btn);
        Activity otp = await();
        String right = AppHost.backend().lastOtp(fresh);
        typeOtp(otp, right.equals("0000") ? "1111" : "0000");
        AppHost.click(otp, R.id.act_otp_confirm);
        assertEquals(otp.getString(R.string.wrong_otp), dialogText());
        typeOtp(otp, right);
        AppHost.click(otp, R.id.act_otp_confirm);
        // The array holder lets the lambda record the intent it found, since a lambda cannot
        // assign a local variable.
        final Intent[] next = new Intent[1];
        // The intent is only checked, not started, so the edit profile screen never runs here.
        AppHost.waitFor(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        assertEquals(EditProfileActivity.class.getName(), next[0].getComponent().getClassName());
        assertEquals(fresh, SharedHelper.getKey(app(), "email_login"));
        JSONObject login = AppHost.api("login", new JSONObject().put("email", fresh).put("password", "secret12"));
        assertEquals("Mover", login.getString("userName"));
    }

    /**
     * Feed drawer checks: back with the drawer open must not finish the feed, share fires a
     * chooser carrying the send_content text, and a confirmed logout returns to welcome, stores
     * "loggedOut" and invalidates the token on the server.
     */
    @Test
    public void logoutFromDrawerAndShare() throws Exception {
        JSONObject user = AppHost.signedIn(email(), "Leaver");
        Activity feed = AppHost.launch();
        DrawerLayout drawer = feed.findViewById(R.id.drawer_layout);
        AppHost.click(feed, R.id.main_feed_ln);
        drawer.openDrawer(GravityCompat.START, false);
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
        // With the drawer open, back must not finish the feed.
        feed.onBackPressed();
        assertFalse(feed.isFinishing());
        AppHost.click(feed, R.id.navi_share_ln);
        Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(feed.getString(R.string.send_content), share.getStringExtra(Intent.EXTRA_TEXT));
        AppHost.click(feed, R.id.navi_logout_ln);
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals(feed.getString(R.string.sure_want_to_log), ((TextView) ask.findViewById(R.id.custom_alert_tv)).getText().toString());
        ask.findViewById(R.id.custom_alert_yes).performClick();
        assertTrue(await() instanceof WelcomeActivity);
        assertEquals("loggedOut", SharedHelper.getKey(app(), "splash"));
        // The old token now gets Invalid Access Token, so the logout reached the server.
        JSONObject navbar = AppHost.api("navbar", new JSONObject().put("accessToken", user.getString("accessToken")));
        assertEquals("Invalid Access Token", navbar.getString("message"));
        assertTrue(AppHost.launch() instanceof WelcomeActivity);
    }

    /**
     * The token is revoked on the server first, so the splash still routes to the feed from local
     * state. The feed must then bounce to welcome with the invalid_access toast, store "loggedOut"
     * and set accessToken to a single space.
     */
    @Test
    public void expiredSessionLogsOutToWelcome() throws Exception {
        JSONObject user = AppHost.signedIn(email(), "Expired");
        AppHost.api("logout", new JSONObject().put("accessToken", user.getString("accessToken")));
        AppHost.start(splash());
        Activity feed = AppHost.next();
        assertTrue(feed instanceof MainFeedActivity);
        assertTrue(await() instanceof WelcomeActivity);
        assertEquals(feed.getString(R.string.invalid_access), ShadowToast.getTextOfLatestToast());
        assertEquals("loggedOut", SharedHelper.getKey(app(), "splash"));
        assertEquals(" ", SharedHelper.getKey(app(), "accessToken"));
    }

    private static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Built from nanoTime plus the counter, so each call gives an account that no earlier test has
     * registered.
     */
    private static String email() {
        return "acct" + System.nanoTime() + "." + (++count) + "@example.com";
    }

    private static Intent splash() {
        return new Intent(app(), SplashScreenActivity.class);
    }

    /**
     * Starts the launch intent and returns the intent it started next, without starting that
     * screen.
     */
    private static Intent started(Intent launch) {
        AppHost.start(launch);
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Waits for the screen that the app starts after a reply, and starts it. */
    private static Activity await() {
        // Polls until any activity start is recorded, so every earlier start must already have
        // been taken from the queue or it is returned instead.
        final Intent[] next = new Intent[1];
        AppHost.waitFor(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return AppHost.follow(AppHost.start(next[0]));
    }

    /**
     * Forces the logged-out state so launch lands on welcome, then clicks the given button and
     * returns the screen it opens.
     */
    private static Activity fromWelcome(int button) {
        SharedHelper.putKey(app(), "splash", "loggedOut");
        Activity welcome = AppHost.launch();
        AppHost.click(welcome, button);
        return AppHost.next();
    }

    private static void fillSignUp(Activity a, String name, String email, String password, String again) {
        AppHost.type(a, R.id.signUp_name_et, name);
        AppHost.type(a, R.id.signUp_email_et, email);
        AppHost.type(a, R.id.signUp_password_et, password);
        AppHost.type(a, R.id.signUp_rePassword_et, again);
    }

    /**
     * Splits a four-character code over the four single-digit fields; a shorter string throws from
     * substring.
     */
    private static void typeOtp(Activity a, String otp) {
        int[] ids = {R.id.act_otp_et1, R.id.act_otp_et2, R.id.act_otp_et3, R.id.act_otp_et4};
        for (int i = 0; i < 4; i++) {
            AppHost.type(a, ids[i], otp.substring(i, i + 1));
        }
    }

    /**
     * Null when the field has no error, so assertNull can check that none was set.
     */
    private static String error(Activity a, int id) {
        CharSequence error = ((EditText) a.findViewById(id)).getError();
        return error == null ? null : error.toString();
    }

    /**
     * Text of the latest dialog's notify view, or null if there is no dialog or it lacks that
     * view.
     */
    private static String dialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView text = dialog == null ? null : (TextView) dialog.findViewById(R.id.custom_notify_tv);
        return text == null ? null : text.getText().toString();
    }
}
