/*
 * Drives the contest screens: the contests tab's three pages with paging and pull to refresh,
 * creating a paid contest, entering one, choosing a winner and viewing the winner. Setup calls the
 * API directly to make business accounts, contests ending a day ahead and entries, and
 * setContestEnd moves a contest's end into the past. The UI is then driven through AppHost and the
 * upload helpers from UploadPhotoTest. End times go to the server in UTC, and the tests compare
 * them with what the screens show in the default zone.
 */
package com.app.kolloki;

import static com.app.kolloki.AppHost.api;
import static com.app.kolloki.AppHost.click;
import static com.app.kolloki.AppHost.inserts;
import static com.app.kolloki.AppHost.type;
import static com.app.kolloki.AppHost.waitFor;
import static com.app.kolloki.UploadPhotoTest.dialogWith;
import static com.app.kolloki.UploadPhotoTest.email;
import static com.app.kolloki.UploadPhotoTest.fromGallery;
import static com.app.kolloki.UploadPhotoTest.token;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.app.kolloki.activities.MainFeedActivity;
import com.app.kolloki.activities.NewContestActivity;
import com.app.kolloki.activities.ParticipateActivity;
import com.app.kolloki.activities.SubmissionActivity;
import com.app.kolloki.activities.WinnerActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/** Contests: the contests tab, create, participate, submissions and the winner. */
@RunWith(RobolectricTestRunner.class)
public class UploadsContestsTest {

    /**
     * 24 × 3600 × 1000 = 86,400,000 milliseconds, used to end contests one day from now.
     */
    private static final long DAY = 24 * 3600 * 1000L;

    @Test
    public void contestsTabPagesNewMineAndEnded() throws Exception {
        JSONObject other = business("Host");
        // Eleven of each kind, so every list needs a second page after its first page of ten.
        for (int i = 0; i < 11; i++) {
            contest(other, "Open " + i);
            // Moving the end a second into the past puts the contest on the ended page.
            AppHost.backend().setContestEnd(contest(other, "Closed " + i), System.currentTimeMillis() - 1000);
        }
        JSONObject me = AppHost.signedIn(email(), "Viewer");
        // Only a business account gets the My contests list and its add button.
        makeBusiness(me);
        for (int i = 0; i < 11; i++) contest(me, "Mine " + i);

        Activity main = contestsTab();
        ViewPager tabs = main.findViewById(R.id.contest_viewPager);
        // Lists run newest first, so Open 10 tops the first page and Open 0 is the eleventh item,
        // on the second page.
        assertEquals("Open 10", pages(main, R.id.rc_new, "Open 0"));
        tabs.setCurrentItem(1);
        assertEquals("Mine 10", pages(main, R.id.rc_myContest, "Mine 0"));
        assertEquals(View.VISIBLE, main.findViewById(R.id.myContest_fab).getVisibility());
        tabs.setCurrentItem(2);
        assertEquals("Closed 10", pages(main, R.id.rc_end, "Closed 0"));
    }

    @Test
    public void myContestsTellsAPlainUserToSwitchToBusiness() {
        AppHost.signedIn(email(), "Plain");
        Activity main = contestsTab();
        TextView text = main.findViewById(R.id.my_list_tv);
        // A plain account gets this message in place of a list.
        waitFor(() -> text.getText().toString().equals("Only business accounts can create contests"));
        assertEquals(View.GONE, main.findViewById(R.id.myContest_fab).getVisibility());
    }

    @Test
    public void myContestsReplyAfterLeavingTheTabIsShownNowhere() throws Exception {
        makeBusiness(AppHost.signedIn(email(), "Leaver"));
        Activity main = AppHost.launch();
        waitFor(() -> main.findViewById(R.id.no_list_home).isShown());
        // Stopping the queue keeps the My contests request unanswered while the tab is left for
        // the feed.
        RequestQueue slow = AppHost.queue();
        slow.stop();
        click(main, R.id.main_contest_ln);
        click(main, R.id.main_feed_ln);
        slow.start();
        // After the queue restarts the late reply arrives; the feed's empty view must still be
        // showing.
        waitFor(() -> main.findViewById(R.id.no_list_home).isShown());
        long end = System.currentTimeMillis() + 1000;
        // A second's wait gives the late reply time to be delivered while the feed is shown.
        waitFor(() -> System.currentTimeMillis() > end);
    }

    @Test
    public void createContestIsUnpaidUntilTheTestGivesACard() throws Exception {
        JSONObject me = AppHost.signedIn(email(), "Creator");
        makeBusiness(me);
        Activity main = contestsTab();
        View fab = main.findViewById(R.id.myContest_fab);
        waitFor(() -> fab.getVisibility() == View.VISIBLE);
        fab.performClick();
        Activity form = AppHost.next();
        // The image view opens the upload screen, and fromGallery with false expects no permission
        // prompt.
        click(form, R.id.dialog_upload_iv);
        form = fromGallery(AppHost.next(), false);
        assertTrue(form instanceof NewContestActivity);

        // Tomorrow at 12:30 with a prize of 100, inside the $50 to $1000 range.
        fill(form, "Best sunset", "Show your sunset", tomorrow(), 12, 30, "100");
        click(form, R.id.dialog_new_contest_btn);
        Dialog pay = dialogWith(R.id.dialog_buy_pay);
        View proceed = pay.findViewById(R.id.dialog_buy_pay);
        // With no card yet, proceed is disabled and the add-card row is offered.
        waitFor(() -> !proceed.isClickable() && pay.findViewById(R.id.dialog_buy_add_card_ln).isShown());
        pay.findViewById(R.id.dialog_buy_add_card_tv).performClick();
        ShadowActivity.IntentForResult methods = shadowOf(form).getNextStartedActivityForResult();
        Activity billing = AppHost.start(methods.intent);
        // Whatever the billing screen returns when nothing is chosen leaves proceed disabled.
        shadowOf(form).receiveResult(methods.intent, shadowOf(billing).getResultCode(), shadowOf(billing).getResultIntent());
        assertFalse(proceed.isClickable());

        // Returning a selected card as JSON fills the dialog and enables proceed.
        shadowOf(form).receiveResult(methods.intent, Activity.RESULT_OK, new Intent().putExtra("selected_payment",
                "{\"id\":\"src_1\",\"type\":\"card\",\"card\":{\"brand\":\"Visa\",\"last4\":\"4242\"}}"));
        // The label is built from the card's brand and last4.
        assertEquals("Visa ending in 4242", ((TextView) pay.findViewById(R.id.dialog_buy_card_no_tv)).getText().toString());
        proceed.performClick();
        waitFor(form::isFinishing);
        assertEquals("Contest created", ShadowToast.getTextOfLatestToast());
        JSONObject listed = api("showmyContest", token(me)).getJSONArray("NewsPosts").getJSONObject(0);
        assertEquals("Best sunset", listed.getString("contestTitle"));
        assertEquals(100, listed.getInt("amount"));
        Calendar end = tomorrow();
        end.set(Calendar.HOUR_OF_DAY, 12);
        end.set(Calendar.MINUTE, 30);
        // Tomorrow 12:30 local time is turned into UTC and matched against the first 16 characters
        // of endDateTime, so seconds and any suffix are ignored.
        assertEquals(utc("yyyy-MM-dd'T'HH:mm", end.getTimeInMillis()), listed.getString("endDateTime").substring(0, 16));
    }

    @Test
    public void newContestRulesStopBeforePayment() {
        AppHost.signedIn(email(), "RulesC");
        // The form is started directly with an image URL, so no upload is needed.
        Activity form = AppHost.start(new Intent(RuntimeEnvironment.getApplication(), NewContestActivity.class)
                .putExtra("post_url", "http://x/a.jpg"));
        click(form, R.id.dialog_new_contest_btn);
        assertEquals("Please fill in all the fields", ShadowToast.getTextOfLatestToast());
        type(form, R.id.act_new_contest_et, "T");
        click(form, R.id.dialog_new_contest_btn);
        assertEquals("Please enter a description", ((EditText) form.findViewById(R.id.act_contest_des_et)).getError());
        type(form, R.id.act_contest_des_et, "D");
        click(form, R.id.dialog_new_contest_btn);
        assertEquals("Please choose an end time", ShadowToast.getTextOfLatestToast());

        // A zone where it is now about noon, so that five minutes ahead is still today.
        TimeZone zone = TimeZone.getDefault();
        // For example, at 15:00 UTC this gives GMT-3, where the local time is 12:00.
        TimeZone.setDefault(TimeZone.getTimeZone(String.format(Locale.ROOT, "GMT%+d",
                12 - Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY))));
        Calendar soon = Calendar.getInstance();
        pickDate(form, soon);
        // Today's date with a time five minutes ahead falls under the 10-minute minimum.
        soon.add(Calendar.MINUTE, 5);
        pickTime(form, soon.get(Calendar.HOUR_OF_DAY), soon.get(Calendar.MINUTE));
        assertEquals("The end time must be at least 10 minutes from now", ShadowToast.getTextOfLatestToast());
        // The saved zone is restored so that later calendars use the usual default.
        TimeZone.setDefault(zone);
        pickDate(form, tomorrow());
        pickTime(form, 0, 0);
        // Changing the date back to today puts 00:00 in the past, and the form treats the time as
        // unset again.
        pickDate(form, Calendar.getInstance());
        shadowOf(Looper.getMainLooper()).idle();
        click(form, R.id.dialog_new_contest_btn);
        assertEquals("Please choose an end time", ShadowToast.getTextOfLatestToast());

        fill(form, "T", "D", tomorrow(), 9, 0, "");
        click(form, R.id.dialog_new_contest_btn);
        assertEquals("Please enter an amount", ShadowToast.getTextOfLatestToast());
        // Values just above 1000 and just below 50 are both rejected with the same message.
        for (String price : new String[]{"1001", "49"}) {
            type(form, R.id.act_new_contest_price, price);
            click(form, R.id.dialog_new_contest_btn);
            assertEquals("The prize must be between $50 and $1000", ShadowToast.getTextOfLatestToast());
        }
        assertNull(dialogWith(R.id.dialog_buy_pay));
    }

    @Test
    public void participateWithAPhotoOnceOnly() throws Exception {
        String id = contest(business("Owner"), "Rivers");
        JSONObject me = AppHost.signedIn(email(), "Entrant");
        Activity main = contestsTab();
        RecyclerView open = main.findViewById(R.id.rc_new);
        // The open contests page is shown first when the tab opens.
        waitFor(() -> open.getAdapter() != null && open.getChildCount() > 0);
        assertEquals("Rivers", title(open, 0));
        open.getChildAt(0).findViewById(R.id.my_contest_button).performClick();

        Activity enter = AppHost.next();
        assertEquals("Rivers", ((TextView) enter.findViewById(R.id.act_participate_title)).getText().toString());
        // The server's end time is UTC; the screen shows it in the default zone with this pattern.
        String end = api("newContest", token(me)).getJSONArray("NewsPosts").getJSONObject(0).getString("endDateTime");
        assertEquals(new SimpleDateFormat("yyyy-MM-dd 'at' HH:mm 'hrs'", Locale.ROOT).format(parseUtc(end)),
                ((TextView) enter.findViewById(R.id.act_participate_date_time)).getText().toString());
        click(enter, R.id.act_participate_btn);
        assertEquals("Please upload a photo", ShadowToast.getTextOfLatestToast());
        click(enter, R.id.act_participate_upload);
        // The upload returns to ParticipateActivity with the uploaded photo's post_url.
        Activity first = fromGallery(AppHost.next(), false);
        assertTrue(first instanceof ParticipateActivity);
        click(first, R.id.act_participate_btn);
        waitFor(first::isFinishing);
        assertEquals("You have entered the contest", ShadowToast.getTextOfLatestToast());
        JSONArray entries = api("showParticipated", token(me).put("contestId", id)).getJSONArray("Participants");
        assertEquals(1, entries.length());
        // The entry stores the watermarked URL that the upload handed back.
        assertEquals(first.getIntent().getStringExtra("post_url"), entries.getJSONObject(0).getString("postImage"));

        // Starting the same intent again tries a second entry, which the server refuses, and the
        // screen closes.
        Activity again = AppHost.start(first.getIntent());
        click(again, R.id.act_participate_btn);
        waitFor(again::isFinishing);
        assertEquals("You have already entered this contest", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void ownerSelectsTheWinnerOnlyAfterTheEnd() throws Exception {
        JSONObject me = AppHost.signedIn(email(), "Judge");
        makeBusiness(me);
        String id = contest(me, "Portraits");
        enter("Ann", id);
        enter("Bob", id);
        Activity main = contestsTab();
        ((ViewPager) main.findViewById(R.id.contest_viewPager)).setCurrentItem(1);
        RecyclerView mine = main.findViewById(R.id.rc_myContest);
        waitFor(() -> mine.getAdapter() != null && mine.getChildCount() > 0);
        mine.getChildAt(0).findViewById(R.id.my_contest_image).performClick();
        // The same intent is started again below to see the screen before the end, after it and
        // after a winner is chosen.
        Intent submissions = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        RecyclerView list = submissions(submissions, 2).findViewById(R.id.act_sub_rc);
        // Before the contest ends, the select button is hidden.
        assertFalse(list.getChildAt(0).findViewById(R.id.rc_sub_btn).isShown());

        AppHost.backend().setContestEnd(id, System.currentTimeMillis() - 1000);
        Activity ended = submissions(submissions, 2);
        RecyclerView all = ended.findViewById(R.id.act_sub_rc);
        // Names appear in upper case, and the row order is not fixed, so Bob's row is found by its
        // text.
        View select = all.getChildAt(AppHost.texts(all.getChildAt(0)).contains("BOB") ? 0 : 1).findViewById(R.id.rc_sub_btn);
        select.performClick();
        // No closes the alert without choosing anyone.
        dialogWith(R.id.custom_alert_no).findViewById(R.id.custom_alert_no).performClick();
        assertNull(dialogWith(R.id.custom_alert_yes));
        select.performClick();
        Dialog confirm = dialogWith(R.id.custom_alert_yes);
        assertTrue(((TextView) confirm.findViewById(R.id.custom_alert_tv)).getText().toString().contains("BOB"));
        confirm.findViewById(R.id.custom_alert_yes).performClick();
        waitFor(ended::isFinishing);
        assertEquals("Winner selected", ShadowToast.getTextOfLatestToast());
        assertFalse(confirm.isShowing());

        // Once a winner is chosen, only the winner's row is listed, and it has no select button.
        RecyclerView decided = submissions(submissions, 1).findViewById(R.id.act_sub_rc);
        assertTrue(AppHost.texts(decided).contains("BOB"));
        assertFalse(decided.getChildAt(0).findViewById(R.id.rc_sub_btn).isShown());
    }

    @Test
    public void submissionsPageOnScroll() throws Exception {
        JSONObject me = AppHost.signedIn(email(), "Crowd");
        makeBusiness(me);
        String id = contest(me, "Crowds");
        // Eleven entries give a full first page of ten and one more on the next page.
        for (int i = 0; i < 11; i++) enter("Face" + i, id);
        Activity screen = AppHost.start(new Intent(RuntimeEnvironment.getApplication(), SubmissionActivity.class)
                .putExtra("contestId", id));
        RecyclerView list = screen.findViewById(R.id.act_sub_rc);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 10);
        // The list records each batch the adapter inserts; [10, 1] means the first page, then the
        // single remaining entry added by scrolling.
        List<Integer> inserted = inserts(list);
        waitFor(() -> {
            list.scrollBy(0, 2000);
            return list.getAdapter().getItemCount() == 11;
        });
        assertEquals(Arrays.asList(10, 1), inserted);
    }

    @Test
    public void endedTabShowsTheWinnerOnceDecided() throws Exception {
        JSONObject host = business("Slow");
        String id = contest(host, "Undecided");
        JSONObject ann = enter("Ann", id);
        // The contest ends with an entry but no winner, so the winner screen has nothing to show
        // yet.
        AppHost.backend().setContestEnd(id, System.currentTimeMillis() - 1000);
        AppHost.signedIn(email(), "Curious");
        Activity main = contestsTab();
        ((ViewPager) main.findViewById(R.id.contest_viewPager)).setCurrentItem(2);
        RecyclerView end = main.findViewById(R.id.rc_end);
        waitFor(() -> end.getAdapter() != null && end.getChildCount() > 0);
        assertEquals("Undecided", title(end, 0));
        end.getChildAt(0).findViewById(R.id.my_contest_button).performClick();
        Intent show = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Activity winner = AppHost.start(show);
        assertTrue(winner instanceof WinnerActivity);
        TextView text = winner.findViewById(R.id.act_winner_not_decided);
        waitFor(() -> text.isShown());
        assertEquals("The winner is not decided yet", text.getText().toString());

        // The host chooses Ann directly through the API, using the userId returned by enter.
        api("selectWinner", token(host).put("contestId", id).put("winnerId", ann.getString("userId")));
        // A fresh screen from the same intent must now show the winner's name and hide the
        // undecided text.
        Activity decided = AppHost.start(show);
        TextView name = decided.findViewById(R.id.act_winner_user_name);
        waitFor(() -> name.isShown() && name.getText().toString().equals("Ann"));
        assertFalse(decided.findViewById(R.id.act_winner_not_decided).isShown());
    }

    private static void makeBusiness(JSONObject user) throws Exception {
        JSONObject q = token(user);
        // The server wants all six fields for the switch; each gets the same value.
        for (String key : new String[]{"fullnamecompanyname", "countryCode", "mobileNumber", "businesscategory",
                "reference", "reason"}) {
            q.put(key, "x1");
        }
        // The reply's error field is the string "false" on success.
        assertEquals("false", api("switchToBusinessUser", q).getString("error"));
    }

    private static JSONObject business(String name) throws Exception {
        // A second account made directly through the API; the app stays signed in as its own user.
        JSONObject user = AppHost.account(email(), name, "secret12");
        makeBusiness(user);
        return user;
    }

    /** A contest made at the backend stand-in as another phone would, ending in a day. */
    private static String contest(JSONObject owner, String title) throws Exception {
        // endDateTime goes as UTC yyyy-MM-dd HH:mm:ss one DAY ahead, and the reply's contestId is
        // what setContestEnd and the entry calls take.
        return api("createmyContest", token(owner).put("contestTitle", title).put("description", "About " + title)
                .put("contestImage", "http://x/c.jpg").put("cardId", "src_1").put("amount", "100")
                .put("endDateTime", utc("yyyy-MM-dd HH:mm:ss", System.currentTimeMillis() + DAY))).getString("contestId");
    }

    private static JSONObject enter(String name, String contestId) throws Exception {
        // Each entrant is a fresh account whose image URL is built from its name; the user JSON is
        // returned so its userId can be named as winner.
        JSONObject user = AppHost.account(email(), name, "secret12");
        assertEquals("true", api("participate", token(user).put("contestId", contestId)
                .put("postImage", "http://x/" + name + ".jpg")).getString("success"));
        return user;
    }

    /**
     * Formats in UTC regardless of the default zone, which one test changes.
     */
    private static String utc(String pattern, long millis) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.ROOT);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(millis));
    }

    private static Date parseUtc(String iso) throws Exception {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.ROOT);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        // Only the first 19 characters are parsed, as UTC, so fractional seconds or a zone suffix
        // after them are ignored.
        return format.parse(iso.substring(0, 19));
    }

    private static Activity contestsTab() {
        Activity main = AppHost.launch();
        assertTrue(main instanceof MainFeedActivity);
        // The contests tab opens inside the main feed activity, which is returned so its pages can
        // be reached.
        click(main, R.id.main_contest_ln);
        return main;
    }

    /** Waits for the list's first page, scrolls until the next page shows its first item, and returns the first title. */
    private static String pages(Activity main, int id, String eleventh) throws Exception {
        // Running the looper lets the tab switch and page change settle before the list is read.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = main.findViewById(id);
        waitFor(() -> list.getAdapter() != null && list.getChildCount() > 0);
        String first = title(list, 0);
        List<Integer> inserted = inserts(list);
        // Every image here fails and is shown centered; a row bound again for another contest starts cropped.
        for (int step = 0; step < 6; step++) {
            waitFor(() -> {
                for (int i = 0; i < list.getChildCount(); i++) if (image(list, i).getScaleType() != ImageView.ScaleType.CENTER) return false;
                return true;
            });
            list.scrollBy(0, step < 5 ? list.getHeight() : 2 * list.getHeight());
        }
        // Right after the last, double scroll the newly bound rows have not failed yet, so each
        // must still show CENTER_CROP.
        for (int i = 0; i < list.getChildCount(); i++) assertEquals(ImageView.ScaleType.CENTER_CROP, image(list, i).getScaleType());
        waitFor(() -> {
            list.scrollBy(0, 2000);
            return list.getAdapter().getItemCount() > 10;
        });
        // Exactly two batches: the first page of 10, then everything after it; with 11 items that
        // is [10, 1].
        assertEquals(Arrays.asList(10, list.getAdapter().getItemCount() - 10), inserted);
        // Position 10 is the eleventh item, whose title must appear among the rows.
        list.scrollToPosition(10);
        waitFor(() -> {
            for (int i = 0; i < list.getChildCount(); i++) if (title(list, i).equals(eleventh)) return true;
            return false;
        });
        RecyclerView.Adapter<?> paged = list.getAdapter();
        AppHost.refresh((SwipeRefreshLayout) list.getParent());
        // Pull to refresh replaces the adapter rather than reusing the paged one.
        waitFor(() -> list.getAdapter() != paged);
        // The refreshed list keeps a single item decoration, so refreshing does not add a second
        // one.
        assertEquals(1, list.getItemDecorationCount());
        return first;
    }

    private static ImageView image(RecyclerView list, int child) {
        return list.getChildAt(child).findViewById(R.id.my_contest_image);
    }

    private static String title(RecyclerView list, int child) {
        return ((TextView) list.getChildAt(child).findViewById(R.id.my_contest_title)).getText().toString();
    }

    private static Activity submissions(Intent intent, int rows) {
        Activity screen = AppHost.start(intent);
        RecyclerView list = screen.findViewById(R.id.act_sub_rc);
        // Starts a fresh screen and waits for exactly the expected number of rows, so a count that
        // only passes briefly does not count.
        waitFor(() -> list.getAdapter() != null && list.getChildCount() == rows);
        return screen;
    }

    private static Calendar tomorrow() {
        // Same time of day as now, one day later.
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DATE, 1);
        return day;
    }

    private static void fill(Activity form, String title, String description, Calendar day, int hour, int minute, String price) {
        type(form, R.id.act_new_contest_et, title);
        type(form, R.id.act_contest_des_et, description);
        // The date is picked before the time, as the rules test shows the time depends on the
        // chosen date.
        pickDate(form, day);
        pickTime(form, hour, minute);
        type(form, R.id.act_new_contest_price, price);
    }

    private static void pickDate(Activity form, Calendar day) {
        click(form, R.id.dialog_date_tv);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Calendar months start at 0, the same way DatePickerDialog counts them, so they pass
        // straight through.
        picker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DATE));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    private static void pickTime(Activity form, int hour, int minute) {
        click(form, R.id.dialog_time_tv);
        // The cast assumes the time click's newest dialog is the time picker; the positive button
        // applies the time.
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(hour, minute);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }
}
