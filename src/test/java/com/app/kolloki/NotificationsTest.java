/*
 * Tests notices from start to end against the backend that AppHost runs. Likes, comments and
 * follows from a second account must fill the notifications list and light the feed's red dot,
 * while a user's own actions must not. Push messages are fed straight into the messaging service,
 * and the test checks that they post system notifications whose taps open a photo, a profile or
 * the feed. The device token must reach the backend on sign-in. Each test makes fresh accounts
 * through unique(), so data left on the shared backend by earlier tests cannot collide with them.
 * Posted notifications are read back from Robolectric's shadow notification manager.
 */
package com.app.kolloki;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.app.kolloki.activities.MainFeedActivity;
import com.app.kolloki.activities.NotificationActivity;
import com.app.kolloki.activities.ProfileActivity;
import com.app.kolloki.activities.SignInActivity;
import com.app.kolloki.activities.SinglePhotoActivity;
import com.app.kolloki.fcm.MyFirebaseInstanceIdService;
import com.app.kolloki.fcm.MyFirebaseMessagingService;
import com.app.kolloki.helper.SharedHelper;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.RemoteMessage;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/** Notices: the notifications list and the feed's red dot; push messages and the device token. */
@RunWith(RobolectricTestRunner.class)
public class NotificationsTest {

    /**
     * Appended after the nanoTime value in unique(), so two calls that read the same clock value
     * still give different strings.
     */
    private static int counter;

    @Test
    public void likeCommentAndFollowShowTheDotAndListThatOpensPhotoOrProfile() throws Exception {
        String n = unique();
        JSONObject owner = AppHost.signedIn("owner" + n + "@example.com", "Owner" + n);
        JSONObject fan = AppHost.account("fan" + n + "@example.com", "Fan" + n, "secret12");
        // The fan likes and comments on the owner's post and follows the owner, each through a
        // direct API call. This should leave three notices for the owner.
        String postId = post(owner, "Sunset " + n);
        AppHost.api("postlike", new JSONObject().put("accessToken", fan.optString("accessToken")).put("postId", postId));
        AppHost.api("comment", new JSONObject().put("accessToken", fan.optString("accessToken"))
                .put("Postsid", postId).put("comments", "Lovely"));
        AppHost.api("follow", new JSONObject().put("accessToken", fan.optString("accessToken"))
                .put("followerId", owner.optString("userId")));

        // signedIn stored the owner's login, so the launcher ends on the feed rather than the
        // welcome screen.
        Activity feed = AppHost.launch();
        assertTrue(feed instanceof MainFeedActivity);
        View dot = feed.findViewById(R.id.red_dot);
        AppHost.waitFor(() -> dot.getVisibility() == View.VISIBLE);
        // After the dot turns visible, any work still queued on the main looper for the next 100
        // ms is run, so the position read below comes from a settled layout.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        int[] at = new int[2];
        dot.getLocationOnScreen(at);
        View title = feed.findViewById(R.id.act_main_feed);
        int screen = feed.getWindow().getDecorView().getWidth();
        // Checks that the dot lies wholly inside the screen width. For example, on a 1080-pixel
        // screen a 30-pixel dot at x 1040 ends at 1070 and passes, but the same dot at x 1060 ends
        // at 1090 and fails. The message shows the x position and the width.
        assertTrue(at[0] + " of " + screen, dot.getWidth() > 0 && at[0] >= 0 && at[0] + dot.getWidth() <= screen);
        assertTrue(title.getWidth() > 0);

        AppHost.click(feed, R.id.act_main_search2);
        Activity notices = AppHost.next();
        assertTrue(notices instanceof NotificationActivity);
        RecyclerView list = notices.findViewById(R.id.act_notify_rc);
        // The adapter is only set once the list reply has been handled. At that point, opening the
        // notices must already have hidden the dot, which is still the view that belongs to the
        // feed underneath.
        AppHost.waitFor(() -> list.getAdapter() != null);
        assertEquals(View.GONE, dot.getVisibility());
        // rows() lays the list out at a fixed size; without a layout the RecyclerView has no child
        // views and the collected text would be empty.
        String shown = AppHost.texts(rows(list));
        assertTrue(shown, shown.contains("Fan" + n + " started following you"));
        assertTrue(shown, shown.contains("Fan" + n + " commented on your photo"));
        assertTrue(shown, shown.contains("Fan" + n + " liked your photo"));

        // Row 0 is expected to be the follow notice and to open the fan's profile. Rows 1 and 2
        // are the comment and the like, both opening the owner's post, so the newest notice comes
        // first.
        list.getChildAt(0).performClick();
        Activity profile = AppHost.next();
        assertTrue(profile instanceof ProfileActivity);
        AppHost.waitFor(() -> AppHost.texts(profile.getWindow().getDecorView()).contains("Fan" + n));

        list.getChildAt(1).performClick();
        // Only the postId extra is checked for the comment row; the class of the screen it opens
        // is checked for the like row below.
        assertEquals(postId, AppHost.next().getIntent().getStringExtra("postId"));
        list.getChildAt(2).performClick();
        Activity photo = AppHost.next();
        assertTrue(photo instanceof SinglePhotoActivity);
        assertEquals(postId, photo.getIntent().getStringExtra("postId"));
        AppHost.waitFor(() -> AppHost.texts(photo.getWindow().getDecorView()).contains("Owner" + n));
    }

    @Test
    public void ownActionsMakeNoNoticeAndOnlyUnseenNoticesShowTheDot() throws Exception {
        String n = unique();
        JSONObject owner = AppHost.signedIn("self" + n + "@example.com", "Self" + n);
        String postId = post(owner, "Mine " + n);
        AppHost.api("postlike", new JSONObject().put("accessToken", owner.optString("accessToken")).put("postId", postId));

        Activity feed = AppHost.launch();
        View dot = feed.findViewById(R.id.red_dot);
        // A waitFor cannot prove that something never happens, so stays() keeps the dot hidden for
        // the whole time the feed's replies have to arrive. The owner's own like must add no
        // notice.
        stays(() -> dot.getVisibility() == View.GONE);
        AppHost.click(feed, R.id.act_main_search2);
        Activity notices = AppHost.next();
        // With no notices, the placeholder is shown and the recycler is hidden.
        AppHost.waitFor(() -> notices.findViewById(R.id.no_list_notification).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, notices.findViewById(R.id.act_notify_rc).getVisibility());

        JSONObject fan = AppHost.account("fan" + n + "@example.com", "Fan" + n, "secret12");
        AppHost.api("postlike", new JSONObject().put("accessToken", fan.optString("accessToken")).put("postId", postId));
        // A new launch fetches again, and the fan's like now turns the dot on.
        View dot2 = AppHost.launch().findViewById(R.id.red_dot);
        AppHost.waitFor(() -> dot2.getVisibility() == View.VISIBLE);
        // Opening the notifications screen directly and waiting for its list to load is what marks
        // the notices as seen, so the next launch must keep the dot hidden.
        Activity seen = AppHost.start(new Intent(RuntimeEnvironment.getApplication(), NotificationActivity.class));
        AppHost.waitFor(() -> ((RecyclerView) seen.findViewById(R.id.act_notify_rc)).getAdapter() != null);
        View dot3 = AppHost.launch().findViewById(R.id.red_dot);
        stays(() -> dot3.getVisibility() == View.GONE);
    }

    @Test
    public void pushShowsNoticeWhoseTapOpensPhotoOrProfile() throws Exception {
        String n = unique();
        JSONObject owner = AppHost.signedIn("push" + n + "@example.com", "Pushed" + n);
        JSONObject fan = AppHost.account("fan" + n + "@example.com", "Fan" + n, "secret12");
        String postId = post(owner, "Lake " + n);
        String otherId = post(owner, "Hill " + n);
        Activity feed = AppHost.launch();
        View dot = feed.findViewById(R.id.red_dot);
        stays(() -> dot.getVisibility() == View.GONE);

        // The service is created by Robolectric and called directly, so no message delivery path
        // is involved.
        MyFirebaseMessagingService service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
        service.onMessageReceived(message("like", postId, "Fan" + n + " liked your photo"));
        // The service touches the feed that is already open; running the main looper applies
        // whatever it posted there before the dot is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, dot.getVisibility());
        assertEquals("Fan" + n + " liked your photo", text(latestNotice()));
        service.onMessageReceived(message("comment", otherId, "Fan" + n + " commented on your photo"));
        Notification notice = latestNotice();
        assertEquals("Fan" + n + " commented on your photo", text(notice));
        // Sending the PendingIntent records the started activity in Robolectric, where
        // AppHost.next() picks it up and starts it.
        notice.contentIntent.send();
        Activity photo = AppHost.next();
        assertTrue(photo instanceof SinglePhotoActivity);
        assertEquals(otherId, photo.getIntent().getStringExtra("postId"));
        AppHost.waitFor(() -> AppHost.texts(photo.getWindow().getDecorView()).contains("Pushed" + n));

        service.onMessageReceived(message("follow", fan.optString("userId"), "Fan" + n + " started following you"));
        latestNotice().contentIntent.send();
        Activity profile = AppHost.next();
        assertTrue(profile instanceof ProfileActivity);
        AppHost.waitFor(() -> AppHost.texts(profile.getWindow().getDecorView()).contains("Fan" + n));

        // Reuses the data of a like message but passes no notification part; a tap must still open
        // the liked post.
        service.onMessageReceived(new RemoteMessage(message("like", postId, "").getData(), null));
        latestNotice().contentIntent.send();
        assertEquals(postId, AppHost.next().getIntent().getStringExtra("postId"));
        // A contest message with id 7 shows its body, and its tap leads, through any screens in
        // between, to the feed.
        service.onMessageReceived(message("contest", "7", "Your contest has ended"));
        assertEquals("Your contest has ended", text(latestNotice()));
        latestNotice().contentIntent.send();
        assertTrue(AppHost.follow(AppHost.next()) instanceof MainFeedActivity);

        RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class).cancelAll();
        // After the notification manager is cleared, a message with an empty data map and no type
        // must post nothing.
        service.onMessageReceived(new RemoteMessage(new HashMap<String, String>(), new RemoteMessage.Notification("Hello")));
        assertTrue(notices().isEmpty());
    }

    @Test
    public void tokenServiceStoresTheTokenThatSignInSends() throws Exception {
        String n = unique();
        Context context = RuntimeEnvironment.getApplication();
        // startCommand runs the service's start path; afterwards the stored fcm_token must equal
        // the token FirebaseInstanceId gives out.
        Robolectric.buildService(MyFirebaseInstanceIdService.class).create().startCommand(0, 1);
        String token = FirebaseInstanceId.getInstance().getToken();
        assertEquals(token, SharedHelper.getKey(context, "fcm_token"));

        String email = "token" + n + "@example.com";
        AppHost.account(email, "Token" + n, "secret12");
        // Marking the app as logged out makes the launch land on the welcome screen, so the test
        // signs in through the real form.
        SharedHelper.putKey(context, "splash", "loggedOut");
        Activity welcome = AppHost.launch();
        AppHost.click(welcome, R.id.welcome_login_btn);
        Activity signIn = AppHost.next();
        assertTrue(signIn instanceof SignInActivity);
        AppHost.type(signIn, R.id.signIn_email_et, email);
        AppHost.type(signIn, R.id.signIn_password_et, "secret12");
        AppHost.click(signIn, R.id.sign_in_btn);
        // The backend records a device token for each email; the wait ends once the sign-in
        // request has sent the same token that the service stored.
        AppHost.waitFor(() -> token.equals(AppHost.backend().deviceToken(email)));
    }

    /**
     * Gives, for example, "123456789n3": the clock value, a separator and the running count.
     */
    private static String unique() {
        return System.nanoTime() + "n" + (++counter);
    }

    private static String post(JSONObject owner, String description) throws Exception {
        // Creates a post in category 1 for the owner and returns the postId from the reply as a
        // string.
        return AppHost.api("newpost", new JSONObject().put("accessToken", owner.optString("accessToken"))
                .put("linkImage", "http://127.0.0.1/none.jpg").put("category", new JSONArray().put(1))
                .put("description", description)).optString("postId");
    }

    /**
     * Builds a push with a data map holding the type and, under your_custom_data_key, the id of
     * the post or user the tap should open. The body goes in the notification part.
     */
    private static RemoteMessage message(String type, String id, String body) {
        Map<String, String> data = new HashMap<>();
        data.put("type", type);
        data.put("your_custom_data_key", id);
        return new RemoteMessage(data, new RemoteMessage.Notification(body));
    }

    private static String text(Notification notice) {
        return notice.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
    }

    /**
     * Lists every notification posted and not cancelled, in the order kept by the shadow manager.
     */
    private static List<Notification> notices() {
        NotificationManager manager = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
        return shadowOf(manager).getAllNotifications();
    }

    /**
     * Takes the last one posted. With no notices, get(-1) throws IndexOutOfBoundsException and the
     * test fails there.
     */
    private static Notification latestNotice() {
        List<Notification> all = notices();
        return all.get(all.size() - 1);
    }

    /**
     * Measures and lays the list out at exactly 1080 by 1920 pixels, so the rows that fit get
     * child views that can be read and clicked.
     */
    private static RecyclerView rows(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list;
    }

    /** Lets the replies arrive for a while and checks the condition holds throughout. */
    private static void stays(BooleanSupplier condition) {
        // Loops for 1.5 seconds, running the main looper on each pass; the first pass on which the
        // condition is false fails the test straight away.
        long end = System.currentTimeMillis() + 1500;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(condition.getAsBoolean());
        }
    }
}
