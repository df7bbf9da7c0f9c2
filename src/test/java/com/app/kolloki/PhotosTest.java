/*
 * Robolectric tests that drive the app's photo screens (feed, single photo, comments, profile,
 * pinboard, buying) against the backend that AppHost.api reaches. Each test first seeds accounts,
 * posts, follows and pins through the small JSON helpers. It then launches activities through
 * AppHost, taps views and asserts on what the screens, toasts and dialogs show, and reads the
 * server state back through the same helpers. Shared state is the static id counter, the Joda
 * clock that one test fixes and then restores, and the screen-size qualifier that the pinboard
 * test sets.
 */
package com.app.kolloki;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.app.kolloki.activities.CommentsActivity;
import com.app.kolloki.activities.FullScreenActivity;
import com.app.kolloki.activities.MainFeedActivity;
import com.app.kolloki.activities.PinBoardActivity;
import com.app.kolloki.activities.ProfileActivity;
import com.app.kolloki.activities.SinglePhotoActivity;
import com.stripe.android.view.PaymentMethodsActivity;

import org.joda.time.DateTime;
import org.joda.time.DateTimeUtils;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

/** Photos: feed, likes, comments, single photo, pinboard, buying. */
@RunWith(RobolectricTestRunner.class)
public class PhotosTest {

    /**
     * Every post made here links this one image, so the full-screen test can compare the started
     * intent's data string with it.
     */
    private static final String IMAGE = "http://127.0.0.1:1/images/photo.jpg";
    /**
     * Appended with System.nanoTime() to every generated id so that two accounts never share a
     * name or email; it is shared by all tests and never reset.
     */
    private static int count;

    /**
     * The id joins the name, the time and the counter, e.g. "friend" + 812345 + 0 gives
     * "friend8123450", used both as the name and in the email; the returned object is read later
     * for accessToken, userId and name.
     */
    private static JSONObject person(String name) {
        String id = name + System.nanoTime() + (count++);
        return AppHost.account(id + "@example.com", id, "secret12");
    }

    /**
     * Same id scheme as person but through AppHost.signedIn; the tests treat this account as the
     * app's user, for example by expecting its name on the first feed row.
     */
    private static JSONObject me() {
        String id = "me" + System.nanoTime() + (count++);
        return AppHost.signedIn(id + "@example.com", id);
    }

    /**
     * is_buy is 1 only for a positive price, and amount is always sent, so post(seller, "for
     * sale", 5) sends is_buy 1 and amount 5, which the photo screen later shows as "$5"; the post
     * id comes from the newpost reply.
     */
    private static String post(JSONObject user, String text, int price) throws Exception {
        JSONObject body = new JSONObject().put("accessToken", user.getString("accessToken")).put("linkImage", IMAGE)
                .put("category", new JSONArray().put(1)).put("description", text)
                .put("is_buy", price > 0 ? 1 : 0).put("amount", price);
        return AppHost.api("newpost", body).getString("postId");
    }

    /**
     * Sends the token plus exactly one field, always as a string, which is why page numbers are
     * passed as "1" and "2".
     */
    private static JSONObject call(JSONObject user, String path, String key, String value) throws Exception {
        return AppHost.api(path, new JSONObject().put("accessToken", user.getString("accessToken")).put(key, value));
    }

    /**
     * Takes the first entry of Postdetails; for a post that no longer exists the tests read the
     * reply's message with call instead, since this lookup expects the array.
     */
    private static JSONObject view(JSONObject user, String postId) throws Exception {
        return call(user, "viewpost", "postId", postId).getJSONArray("Postdetails").getJSONObject(0);
    }

    private static int comments(JSONObject user, String postId) throws Exception {
        return call(user, "showComments", "postId", postId).getJSONArray("PostComments").length();
    }

    /**
     * Totals only the first two pages, which is enough for the at most twelve pins these tests
     * create.
     */
    private static int pinned(JSONObject user) throws Exception {
        JSONObject first = call(user, "showPinned", "page", "1");
        return first.getJSONArray("pinnedPosts").length() + call(user, "showPinned", "page", "2")
                .getJSONArray("pinnedPosts").length();
    }

    /**
     * findViewHolderForAdapterPosition gives null for a position that has no bound holder, so the
     * scroll and the main-looper idle must come first or off-screen rows would throw a
     * NullPointerException here.
     */
    private static View item(RecyclerView list, int position) {
        list.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /**
     * atLeast is only a minimum, so callers that need an exact size assert the count themselves
     * after this returns.
     */
    private static RecyclerView list(Activity activity, int id, int atLeast) {
        final RecyclerView list = activity.findViewById(id);
        AppHost.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() >= atLeast);
        return list;
    }

    /**
     * Only the latest toast is compared, so a matching toast left from an earlier step would
     * satisfy it at once; each test here waits for texts that differ from one step to the next.
     */
    private static void waitForToast(String text) {
        AppHost.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * Dialogs shown earlier stay in getShownDialogs, so the search runs from newest to oldest and
     * skips any that are no longer showing, which picks the right one when a test opens several
     * alert dialogs with the same view ids.
     */
    private static Dialog dialogWith(int id) {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i).isShowing() && shown.get(i).findViewById(id) != null) return shown.get(i);
        }
        throw new AssertionError("no dialog shows that view");
    }

    /**
     * Idling the main looper after the click lets the work posted by the click run before the
     * caller asserts.
     */
    private static void tap(Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens the photo at a list position, as a tap on it does, and waits for its details. */
    private static Activity openFromList(RecyclerView list, int position, int image) {
        // image is the clickable image id of the row, which differs by list (feed, profile grid,
        // pinboard); the screen counts as loaded once the owner's name is non-empty.
        item(list, position).findViewById(image).performClick();
        Activity photo = AppHost.next();
        assertTrue(photo instanceof SinglePhotoActivity);
        final TextView user = photo.findViewById(R.id.act_single_user);
        AppHost.waitFor(() -> user.getText().length() > 0);
        return photo;
    }

    /**
     * Eleven posts by a followed friend plus one own post make twelve feed items, and the
     * stranger's post is never counted because the total stops at 12; the own post is made last
     * and is expected at the top.
     */
    @Test
    public void feedShowsFollowedAndOwnPhotosPagesOnScrollAndRefreshes() throws Exception {
        JSONObject friend = person("friend");
        for (int i = 0; i < 11; i++) post(friend, "friend " + i, 0);
        post(person("stranger"), "not followed", 0);
        JSONObject me = me();
        call(me, "follow", "followerId", friend.getString("userId"));
        post(me, "mine", 0);

        Activity feed = AppHost.launch();
        assertTrue(feed instanceof MainFeedActivity);
        RecyclerView list = list(feed, R.id.recycler_feed, 10);
        assertEquals(10, list.getAdapter().getItemCount());
        assertEquals(me.getString("name"), text(item(list, 0), R.id.rc_feed_username));

        List<Integer> inserted = AppHost.inserts(list);
        // The scroll distance is far beyond the height of ten rows, so the list reaches its end
        // and the second page of two items loads.
        list.scrollBy(0, 100000);
        AppHost.waitFor(() -> list.getAdapter().getItemCount() == 12);
        assertEquals(Arrays.asList(10, 2), inserted);
        // Position 11, the last of the twelve, must belong to the friend, since the own post holds
        // position 0.
        assertEquals(friend.getString("name"), text(item(list, 11), R.id.rc_feed_username));

        // After the refresh the list falls from 12 back to 10 although 13 posts exist, so the
        // refresh loads a fresh first page, with the friend's newest post now above the own post.
        post(friend, "newest", 0);
        AppHost.refresh(feed.findViewById(R.id.feed_swipe));
        AppHost.waitFor(() -> list.getAdapter().getItemCount() == 10);
        assertEquals(friend.getString("name"), text(item(list, 0), R.id.rc_feed_username));
    }

    @Test
    public void newUserSeesEmptyFeedAndEmptyPinboard() {
        // The account follows no one and has no posts or pins, so both screens must show their
        // empty-state views.
        me();
        Activity feed = AppHost.launch();
        View hint = feed.findViewById(R.id.no_list_home);
        AppHost.waitFor(() -> hint.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, feed.findViewById(R.id.recycler_feed).getVisibility());

        AppHost.click(feed, R.id.navi_stats_ln);
        Activity pins = AppHost.next();
        assertTrue(pins instanceof PinBoardActivity);
        View none = pins.findViewById(R.id.no_list_rl);
        AppHost.waitFor(() -> none.getVisibility() == View.VISIBLE);
    }

    @Test
    public void likeAndUnlikeFromFeedPhotoUpdatesBothCounts() throws Exception {
        JSONObject friend = person("friend");
        String postId = post(friend, "like me", 0);
        JSONObject me = me();
        call(me, "follow", "followerId", friend.getString("userId"));
        Activity feed = AppHost.launch();
        RecyclerView list = list(feed, R.id.recycler_feed, 1);
        Activity photo = openFromList(list, 0, R.id.rc_feed_iv);
        TextView likes = photo.findViewById(R.id.act_single_likes);
        assertEquals("0", likes.getText().toString());

        AppHost.click(photo, R.id.act_single_likes_rl);
        AppHost.waitFor(() -> likes.getText().toString().equals("1"));
        // The feed row behind the photo screen shows the new count too, without a reload.
        assertEquals("1", text(item(list, 0), R.id.rc_feed_likes_tv));
        assertEquals(1, view(friend, postId).getInt("total_likes"));

        AppHost.click(photo, R.id.act_single_likes_rl);
        AppHost.waitFor(() -> likes.getText().toString().equals("0"));
        assertEquals("0", text(item(list, 0), R.id.rc_feed_likes_tv));
        assertEquals(0, view(friend, postId).getInt("total_likes"));

        // Once the owner deletes the post, a like tap only raises the "Post not found" toast and
        // leaves the shown count at 0.
        call(friend, "deleteFeeds", "postId", postId);
        AppHost.click(photo, R.id.act_single_likes_rl);
        waitForToast("Post not found");
        assertEquals("0", likes.getText().toString());
    }

    @Test
    public void commentsListAddRefuseEmptyAndDeleteOwn() throws Exception {
        JSONObject friend = person("friend");
        String postId = post(friend, "talk", 0);
        // Built directly instead of through call because the comment request needs two fields
        // besides the token.
        AppHost.api("comment", new JSONObject().put("accessToken", friend.getString("accessToken"))
                .put("Postsid", postId).put("comments", "Lovely"));
        JSONObject me = me();
        call(me, "follow", "followerId", friend.getString("userId"));
        Activity feed = AppHost.launch();
        Activity photo = openFromList(list(feed, R.id.recycler_feed, 1), 0, R.id.rc_feed_iv);

        AppHost.click(photo, R.id.act_single_comments_rl);
        Activity screen = AppHost.next();
        assertTrue(screen instanceof CommentsActivity);
        RecyclerView comments = list(screen, R.id.comments_rc, 1);
        assertTrue(text(item(comments, 0), R.id.rc_act_comments).contains("Lovely"));

        // Text of spaces alone is refused at once: the toast is read with no wait, and neither the
        // list nor the server count grows.
        AppHost.type(screen, R.id.act_comments_et, "   ");
        AppHost.click(screen, R.id.comments_tv);
        assertEquals("Please write a comment", ShadowToast.getTextOfLatestToast());
        assertEquals(1, comments.getAdapter().getItemCount());
        assertEquals(1, comments(friend, postId));

        AppHost.type(screen, R.id.act_comments_et, "Nice shot");
        AppHost.click(screen, R.id.comments_tv);
        assertEquals(2, comments.getAdapter().getItemCount());
        // The new comment count reaches the photo screen and the feed row as well as the comment
        // list.
        assertEquals("2", text(photo.getWindow().getDecorView(), R.id.act_single_comments));
        assertEquals("2", text(item(list(feed, R.id.recycler_feed, 1), 0), R.id.rc_feed_comments_tv));
        // The server count is polled because the send may finish later; the lambda cannot throw
        // checked exceptions, so they are rethrown as AssertionError.
        AppHost.waitFor(() -> {
            try {
                return comments(friend, postId) == 2;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });

        // Row 0 holds the friend's "Lovely" comment, so confirming its deletion only gives a
        // refusal toast and the screen stays open.
        item(comments, 0).performLongClick();
        tap(dialogWith(R.id.custom_alert_yes), R.id.custom_alert_yes);
        waitForToast("You can delete only your own comments");
        assertFalse(screen.isFinishing());

        // Row 1 holds the own comment; confirming deletes it on the server, dismisses the dialog
        // and closes the screen.
        item(comments, 1).performLongClick();
        Dialog sure = dialogWith(R.id.custom_alert_yes);
        tap(sure, R.id.custom_alert_yes);
        waitForToast("Comment deleted");
        assertTrue(screen.isFinishing());
        assertFalse(sure.isShowing());
        assertEquals(1, comments(friend, postId));

        // The list did not load (no connection); a comment written once back online is still sent.
        ConnectivityManager net = (ConnectivityManager) feed.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The saved info is put back just after the new screen starts, so only its first load sees
        // no network.
        NetworkInfo online = net.getActiveNetworkInfo();
        shadowOf(net).setActiveNetworkInfo(null);
        Activity offline = AppHost.start(screen.getIntent());
        shadowOf(net).setActiveNetworkInfo(online);
        AppHost.type(offline, R.id.act_comments_et, "Back online");
        AppHost.click(offline, R.id.comments_tv);
        AppHost.waitFor(() -> {
            try {
                return comments(friend, postId) == 2;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
    }

    @Test
    public void commentTimeCountsWholeSecondsAndYears() throws Exception {
        JSONObject friend = person("friend");
        String postId = post(friend, "old talk", 0);
        // Joda parses the server's commentedAt text; the later expected texts are reckoned from
        // this instant.
        long at = new DateTime(AppHost.api("comment", new JSONObject().put("accessToken", friend.getString("accessToken"))
                .put("Postsid", postId).put("comments", "Lovely")).getJSONObject("comment").getString("commentedAt")).getMillis();
        me();
        // Just after the comment's second ends (its minute, at :59), and 400 days on.
        long soon = at / 1000 * 1000 + (at / 1000 % 60 == 59 ? 1999 : 1000);
        // 400 days is 34,560,000,000 ms, more than an int holds, so the 400L literal keeps the
        // product in long.
        long[] nows = {soon, at + 400L * 24 * 3600 * 1000};
        // The gap soon - at is at most 1999 ms, so its whole seconds are 0 or 1. For 125750 to
        // 126000 it is 0, giving " moments ago" with its leading space; for 59500 to 60999 it is
        // 1, giving "1 second ago".
        String[] shown = {(soon - at) / 1000 == 0 ? " moments ago" : "1 second ago", "1 year ago"};
        try {
            for (int i = 0; i < nows.length; i++) {
                // A new screen is started for each fixed time so the row is formatted under that
                // clock; the finally block restores the system clock even if an assertion fails.
                DateTimeUtils.setCurrentMillisFixed(nows[i]);
                Activity screen = AppHost.start(new Intent(RuntimeEnvironment.getApplication(), CommentsActivity.class)
                        .putExtra("postId", postId));
                assertEquals(shown[i], text(item(list(screen, R.id.comments_rc, 1), 0), R.id.rc_act_comment_time));
            }
        } finally {
            DateTimeUtils.setCurrentMillisSystem();
        }
    }

    @Test
    public void singlePhotoFullScreenFollowOwnerAndReport() throws Exception {
        JSONObject friend = person("friend");
        post(friend, "see me", 0);
        JSONObject me = me();
        call(me, "follow", "followerId", friend.getString("userId"));
        Activity feed = AppHost.launch();
        Activity photo = openFromList(list(feed, R.id.recycler_feed, 1), 0, R.id.rc_feed_iv);
        assertEquals(friend.getString("name"), text(photo.getWindow().getDecorView(), R.id.act_single_user));
        // On the friend's photo this icon opens a notice showing the post's description rather
        // than an alert asking to confirm deletion.
        AppHost.click(photo, R.id.act_single_delete_iv);
        Dialog about = dialogWith(R.id.custom_notify_tv);
        assertEquals("see me", text(about.getWindow().getDecorView(), R.id.custom_notify_tv));
        tap(about, R.id.custom_notify_yes);

        AppHost.click(photo, R.id.act_single_iv);
        // peek leaves the intent queued, so AppHost.next can still take the full-screen activity
        // it starts.
        Intent full = shadowOf(photo).peekNextStartedActivity();
        assertEquals(IMAGE, full.getDataString());
        assertTrue(AppHost.next() instanceof FullScreenActivity);

        // The label starts as "Following" because the account follows the owner; each tap flips
        // it, and the server's following list goes to 0 and back to 1.
        TextView follow = photo.findViewById(R.id.act_single_follow_tv);
        assertEquals("Following", follow.getText().toString());
        AppHost.click(photo, R.id.act_single_follow_tv);
        AppHost.waitFor(() -> follow.getText().toString().equals("Follow"));
        assertEquals(0, call(me, "showFollowing", "page", "1").getJSONArray("following").length());
        AppHost.click(photo, R.id.act_single_follow_tv);
        AppHost.waitFor(() -> follow.getText().toString().equals("Following"));
        assertEquals(1, call(me, "showFollowing", "page", "1").getJSONArray("following").length());

        // Answering no keeps the photo open; answering yes reports it, raises the toast and closes
        // the screen.
        AppHost.click(photo, R.id.act_single_report);
        tap(dialogWith(R.id.custom_alert_no), R.id.custom_alert_no);
        assertFalse(photo.isFinishing());
        AppHost.click(photo, R.id.act_single_report);
        tap(dialogWith(R.id.custom_alert_yes), R.id.custom_alert_yes);
        waitForToast("Post reported");
        assertTrue(photo.isFinishing());
    }

    @Test
    public void ownPostIsDeletedFromProfilePhotoAfterConfirming() throws Exception {
        JSONObject me = me();
        post(me, "older", 0);
        String postId = post(me, "newer", 0);
        Activity feed = AppHost.launch();
        AppHost.click(feed, R.id.main_prof_photo_iv);
        Activity profile = AppHost.next();
        assertTrue(profile instanceof ProfileActivity);
        RecyclerView grid = list(profile, R.id.recycler_profile, 2);
        // Position 0 must be the newer post, since the deleted id checked at the end belongs to
        // "newer".
        Activity photo = openFromList(grid, 0, R.id.rc_profile_feed_iv);

        AppHost.click(photo, R.id.act_single_delete_iv);
        tap(dialogWith(R.id.custom_alert_no), R.id.custom_alert_no);
        assertFalse(photo.isFinishing());
        AppHost.click(photo, R.id.act_single_delete_iv);
        tap(dialogWith(R.id.custom_alert_yes), R.id.custom_alert_yes);
        waitForToast("Post deleted");
        assertTrue(photo.isFinishing());
        // The grid drops to one item without a reload, and the server answers with "Post not
        // found" for the deleted id.
        assertEquals(1, grid.getAdapter().getItemCount());
        assertEquals("Post not found", call(me, "viewpost", "postId", postId).getString("message"));
    }

    @Test
    public void pinFromPhotoListsOnPinboardWithPagingAndUnpin() throws Exception {
        JSONObject friend = person("friend");
        JSONObject me = me();
        // Eleven pins made through the API, plus the one made on screen, give twelve, enough for a
        // second page.
        for (int i = 0; i < 11; i++) call(me, "addToPinboard", "postId", post(friend, "pinned " + i, 0));
        // Posted last, so it is the first feed item that openFromList opens.
        post(friend, "pin me", 0);
        call(me, "follow", "followerId", friend.getString("userId"));
        Activity feed = AppHost.launch();
        Activity photo = openFromList(list(feed, R.id.recycler_feed, 1), 0, R.id.rc_feed_iv);
        AppHost.click(photo, R.id.act_single_photo_pinboard_rl);
        waitForToast("Added to your pinboard");
        assertEquals(12, pinned(me));
        photo.finish();

        // A short screen: the first page fills it, so the second page comes with the scroll.
        RuntimeEnvironment.setQualifiers("+h300dp");
        AppHost.click(feed, R.id.navi_stats_ln);
        Activity pins = AppHost.next();
        RecyclerView board = list(pins, R.id.act_pin_rv, 10);
        assertEquals(10, board.getAdapter().getItemCount());
        List<Integer> inserted = AppHost.inserts(board);
        board.scrollBy(0, 100000);
        AppHost.waitFor(() -> board.getAdapter().getItemCount() == 12);
        assertEquals(Arrays.asList(10, 2), inserted);
        // Would throw if row 11 could not be bound, so it checks that the last pin can be
        // displayed.
        item(board, 11);

        Activity first = openFromList(board, 0, R.id.rc_pin_board_iv);
        AppHost.click(first, R.id.act_single_likes_rl);
        // A like on the photo opened from the board shows up in the board's row 0.
        AppHost.waitFor(() -> text(item(board, 0), R.id.rc_pin_like).equals("1"));
        // A second tap on the pin control unpins the post, and both the adapter and the server
        // drop to eleven.
        AppHost.click(first, R.id.act_single_photo_pinboard_rl);
        waitForToast("Removed from your pinboard");
        assertEquals(11, board.getAdapter().getItemCount());
        assertEquals(11, pinned(me));
    }

    @Test
    public void buyingRunsThroughBillingUnpaidUntilACardIsGiven() throws Exception {
        JSONObject friend = person("seller");
        String postId = post(friend, "for sale", 5);
        JSONObject me = me();
        call(me, "follow", "followerId", friend.getString("userId"));
        Activity feed = AppHost.launch();
        Activity photo = openFromList(list(feed, R.id.recycler_feed, 1), 0, R.id.rc_feed_iv);
        assertEquals("$5", text(photo.getWindow().getDecorView(), R.id.act_single_amt));

        AppHost.click(photo, R.id.act_single_buy_tv);
        Dialog buy = dialogWith(R.id.dialog_buy_pay);
        View addCard = buy.findViewById(R.id.dialog_buy_add_card_ln);
        // Without a card the pay button stays unclickable and the add-card row stays visible.
        AppHost.waitFor(() -> !buy.findViewById(R.id.dialog_buy_pay).isClickable());
        assertEquals(View.VISIBLE, addCard.getVisibility());

        // Tapping the add-card text starts Stripe's PaymentMethodsActivity for a result on the
        // photo screen.
        tap(buy, R.id.dialog_buy_add_card_tv);
        Intent pick = shadowOf(photo).getNextStartedActivityForResult().intent;
        assertEquals(PaymentMethodsActivity.class.getName(), pick.getComponent().getClassName());
        // The picker is started and closed with no choice made, and whatever result it holds is
        // passed back; the dialog still asks for a card and nothing is bought.
        Activity methods = AppHost.start(pick);
        methods.finish();
        shadowOf(photo).receiveResult(pick, shadowOf(methods).getResultCode(), shadowOf(methods).getResultIntent());
        assertEquals(View.VISIBLE, addCard.getVisibility());
        assertFalse(view(me, postId).getBoolean("isBoughtStatus"));

        // An OK result with a card source fills the card line from brand and last4 and makes the
        // pay button clickable.
        shadowOf(photo).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("selected_payment",
                "{\"id\":\"src_1\",\"type\":\"card\",\"card\":{\"brand\":\"Visa\",\"last4\":\"4242\"}}"));
        assertEquals("Visa ending in 4242", text(buy.getWindow().getDecorView(), R.id.dialog_buy_card_no_tv));
        assertTrue(buy.findViewById(R.id.dialog_buy_pay).isClickable());
        tap(buy, R.id.dialog_buy_pay);
        waitForToast("Payment successful");
        assertTrue(photo.isFinishing());
        assertTrue(view(me, postId).getBoolean("isBoughtStatus"));
        assertEquals(1, call(friend, "showTransactionofUser", "page", "1").getJSONArray("transactionslist").length());
        // A JSON null would come back from getString as the text "null", so this checks that a
        // real download link exists after buying.
        assertNotEquals("null", call(me, "linkGen", "postId", postId).getString("link"));
    }
}
