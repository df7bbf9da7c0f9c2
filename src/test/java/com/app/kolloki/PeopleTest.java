/*
 * Drives the profile, follow, search, edit-profile, business and statistics screens against the
 * backend that AppHost runs. Data is prepared through direct API calls, often as other accounts,
 * and the test then checks what the screens show and what the backend stores afterwards. me()
 * makes a fresh signed-in account, so the launch lands inside the app, while other() makes a
 * second account without signing in. Screens are reached with open(), which taps a view and starts
 * the activity that was requested. waitText and count are polled through AppHost.waitFor until the
 * Volley replies have been applied, and row() forces a layout so that RecyclerView rows exist
 * before they are read or tapped.
 */
package com.app.kolloki;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.app.kolloki.activities.EditProfileActivity;
import com.app.kolloki.activities.FollowersActivity;
import com.app.kolloki.activities.MainFeedActivity;
import com.app.kolloki.activities.ProfileActivity;
import com.app.kolloki.activities.SinglePhotoActivity;
import com.app.kolloki.helper.ApiCall;
import com.bumptech.glide.request.Request;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/** People: profiles, follows, search, edit profile, business profile, statistics. */
@RunWith(RobolectricTestRunner.class)
public class PeopleTest {

    private static String unique() {
        // The clock value written in base 36 gives short lowercase strings; for example, 1000000
        // becomes "lfls".
        return Long.toString(System.nanoTime(), 36);
    }

    private static JSONObject other(String name) {
        // Its email starts with "o" and it is never signed in on the device; it only acts through
        // API calls made with its access token.
        return AppHost.account("o" + unique() + "@example.com", name, "secret12");
    }

    private static JSONObject me(String name) {
        // Its email starts with "m" and its login is stored on the device, so the next
        // AppHost.launch() starts signed in as this user.
        return AppHost.signedIn("m" + unique() + "@example.com", name);
    }

    private static int post(JSONObject user, int category, int price) throws Exception {
        // A positive price marks the post for sale (is_buy 1) with that amount; a price of 0 posts
        // it as not for sale. getInt throws if the reply has no postId.
        return AppHost.api("newpost", new JSONObject().put("accessToken", user.getString("accessToken"))
                .put("linkImage", ApiCall.baseUrl + "images/none.jpg").put("category", new JSONArray().put(category))
                .put("description", "a photo").put("is_buy", price > 0 ? 1 : 0).put("amount", price)).getInt("postId");
    }

    private static JSONObject call(JSONObject user, String path, String key, Object value) {
        // JSONException is turned into an AssertionError so that callers, including the lambdas
        // passed to waitFor, need not handle a checked exception.
        try {
            return AppHost.api(path, new JSONObject().put("accessToken", user.getString("accessToken")).put(key, value));
        } catch (JSONException e) {
            throw new AssertionError(e);
        }
    }

    private static JSONObject navbar(JSONObject user) {
        // Page 1 of navbar, first entry: the record of the calling user that the tests read for
        // name, bio, userImage, businesscategory, userStatus and total_followings.
        return call(user, "navbar", "page", 1).optJSONArray("navbar").optJSONObject(0);
    }

    private static Activity open(Activity activity, int id) {
        // Returns null when the tap starts no activity.
        AppHost.click(activity, id);
        return AppHost.next();
    }

    private static View row(RecyclerView list, int position) {
        // Lays the list out at a fixed 1080 by 1920. Only positions that this layout binds get a
        // view holder; for any other position the lookup returns null and reading itemView throws.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static void waitText(Activity activity, int id, String text) {
        final TextView view = activity.findViewById(id);
        // contentEquals compares the String with the CharSequence the view holds, which need not
        // be a String.
        AppHost.waitFor(() -> text.contentEquals(view.getText()));
    }

    private static int count(RecyclerView list) {
        // -1 means no adapter has been set yet, which tells "no reply handled" apart from an empty
        // list (0).
        return list.getAdapter() == null ? -1 : list.getAdapter().getItemCount();
    }

    private static String toast() {
        // Text of the most recent toast, or null if none has been shown since the last reset.
        return ShadowToast.getTextOfLatestToast();
    }

    private static String text(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    @Test
    public void ownProfileShowsCountsAndPagesThroughTheGrid() throws Exception {
        JSONObject me = me("Own Person");
        // Twelve posts and one follow give the expected counts of 12 photos, 1 following and 0
        // followers.
        for (int i = 0; i < 12; i++) post(me, 1, 0);
        call(me, "follow", "followerId", other("Followed One").getString("userId"));
        Activity profile = open(AppHost.launch(), R.id.main_prof_photo_iv);
        assertTrue(profile instanceof ProfileActivity);
        waitText(profile, R.id.act_edit_photo_count, "12");
        waitText(profile, R.id.act_edit_following, "1");
        waitText(profile, R.id.act_edit_followers, "0");
        waitText(profile, R.id.act_edit_user_tv, "Own Person");
        // The follow button is hidden on the user's own profile.
        assertEquals(View.GONE, profile.findViewById(R.id.act_profile_follow_tv).getVisibility());
        RecyclerView grid = profile.findViewById(R.id.recycler_profile);
        // The first reply fills 10 of the 12 photos. Laying the grid out with row() binds its
        // rows, and the test expects that to bring in the remaining two.
        assertEquals(10, count(grid));
        row(grid, 0);
        AppHost.waitFor(() -> count(grid) == 12);
    }

    @Test
    public void deletingTheOnlyPhotoEmptiesOwnProfile() throws Exception {
        post(me("Deleting Person"), 3, 0);
        Activity profile = open(AppHost.launch(), R.id.main_prof_photo_iv);
        RecyclerView grid = profile.findViewById(R.id.recycler_profile);
        AppHost.waitFor(() -> count(grid) == 1);
        waitText(profile, R.id.act_edit_photo_count, "1");
        row(grid, 0).findViewById(R.id.rc_profile_feed_iv).performClick();
        Activity single = AppHost.next();
        waitText(single, R.id.act_single_user, "Deleting Person");
        AppHost.click(single, R.id.act_single_delete_iv);
        // Confirms the delete in the dialog. The profile screen is still alive underneath and must
        // drop to 0 photos, an empty grid and its placeholder.
        ShadowDialog.getLatestDialog().findViewById(R.id.custom_alert_yes).performClick();
        waitText(profile, R.id.act_edit_photo_count, "0");
        assertEquals(0, count(grid));
        assertEquals(View.VISIBLE, profile.findViewById(R.id.no_list_profile).getVisibility());
    }

    @Test
    public void followAndUnfollowAnotherUserFromTheirProfile() throws Exception {
        String name = "Fola " + unique();
        JSONObject owner = other(name);
        // Sets the name and bio through the API, so that the search by name finds exactly this
        // account.
        AppHost.api("editProfile", new JSONObject().put("accessToken", owner.getString("accessToken"))
                .put("name", name).put("bio", "Shoots birds"));
        JSONObject me = me("Follower Person");
        Activity search = open(AppHost.launch(), R.id.act_main_search);
        AppHost.type(search, R.id.act_search_et, name);
        RecyclerView people = search.findViewById(R.id.frag_people_rc);
        AppHost.waitFor(() -> count(people) == 1);
        row(people, 0).performClick();
        Activity profile = AppHost.next();
        waitText(profile, R.id.act_edit_user_tv, name);
        waitText(profile, R.id.act_profile_bio_tv, "Shoots birds");
        // The other user has no posts, so their grid shows the placeholder.
        assertEquals(View.VISIBLE, profile.findViewById(R.id.no_list_profile).getVisibility());
        waitText(profile, R.id.act_profile_follow_tv, text(R.string.follow));

        AppHost.click(profile, R.id.act_profile_follow_tv);
        waitText(profile, R.id.act_edit_followers, "1");
        waitText(profile, R.id.act_profile_follow_tv, text(R.string.following));
        // After the follow, the owner's own follower list on the backend has exactly one entry.
        assertEquals(1, call(owner, "showFollowers", "page", 1).getJSONArray("followers").length());

        AppHost.click(profile, R.id.act_profile_follow_tv);
        waitText(profile, R.id.act_edit_followers, "0");
        waitText(profile, R.id.act_profile_follow_tv, text(R.string.follow));
        // After the unfollow, the backend's following count for the signed-in user is back to 0.
        assertEquals(0, navbar(me).getInt("total_followings"));
    }

    @Test
    public void followersScreenOpensOnTheChosenTabAndCountsFollowsAndUnfollows() throws Exception {
        JSONObject me = me("Tabs Person");
        JSONObject followed = other("Followed " + unique());
        JSONObject fan = other("Fan " + unique());
        // The user follows one account and is followed by another, so both tabs start with one row
        // each.
        call(me, "follow", "followerId", followed.getString("userId"));
        call(fan, "follow", "followerId", me.getString("userId"));
        Activity profile = open(AppHost.launch(), R.id.main_prof_photo_iv);
        waitText(profile, R.id.act_edit_following, "1");

        Activity followers = open(profile, R.id.edit_followers_ln);
        assertTrue(followers instanceof FollowersActivity);
        ViewPager pager = followers.findViewById(R.id.followers_vp);
        // Entering through the followers count opens page 1 of the pager, the Followers tab;
        // entering through the following count opens page 0 (checked below).
        assertEquals(1, pager.getCurrentItem());
        TabLayout tabs = followers.findViewById(R.id.followers_tb);
        assertEquals(1, tabs.getSelectedTabPosition());
        assertEquals("Followers", tabs.getTabAt(1).getText().toString());
        RecyclerView fans = followers.findViewById(R.id.rc_followers_frag);
        AppHost.waitFor(() -> count(fans) == 1);
        waitText(followers, R.id.act_edit_followers, "1");
        row(fans, 0).performClick();
        Activity fanProfile = AppHost.next();
        waitText(fanProfile, R.id.act_edit_user_tv, fan.getString("name"));
        waitText(fanProfile, R.id.act_profile_follow_tv, text(R.string.follow));
        // The Following tab of the still-open followers screen; following the fan from the fan's
        // profile must show up here without reopening the screen.
        RecyclerView followingTab = followers.findViewById(R.id.rc_following_frag);
        AppHost.click(fanProfile, R.id.act_profile_follow_tv);
        // The counts on both the followers screen and the profile under it are expected to follow
        // the change.
        waitText(followers, R.id.act_edit_following, "2");
        waitText(profile, R.id.act_edit_following, "2");
        // List.equals compares names and their order, so the tab must match the backend's page 1
        // of following exactly.
        AppHost.waitFor(() -> followingNames(followingTab).equals(backendFollowing(me)));
        assertEquals(2, followingNames(followingTab).size());
        waitText(fanProfile, R.id.act_profile_follow_tv, text(R.string.following));
        AppHost.click(fanProfile, R.id.act_profile_follow_tv);
        waitText(followers, R.id.act_edit_following, "1");
        AppHost.waitFor(() -> followingNames(followingTab).equals(backendFollowing(me)));
        // After unfollowing the fan, only the first account followed remains.
        assertEquals("[" + followed.getString("name") + "]", followingNames(followingTab).toString());

        Activity following = open(profile, R.id.edit_following_ln);
        assertEquals(0, ((ViewPager) following.findViewById(R.id.followers_vp)).getCurrentItem());
        RecyclerView list = following.findViewById(R.id.rc_following_frag);
        AppHost.waitFor(() -> count(list) == 1);
        row(list, 0).performClick();
        Activity theirs = AppHost.next();
        waitText(theirs, R.id.act_edit_user_tv, followed.getString("name"));
        waitText(theirs, R.id.act_profile_follow_tv, text(R.string.following));
        AppHost.click(theirs, R.id.act_profile_follow_tv);
        // Unfollowing the only followed account drops the counts to 0 on both open screens, and
        // the Following list gives way to its placeholder.
        waitText(following, R.id.act_edit_following, "0");
        waitText(profile, R.id.act_edit_following, "0");
        AppHost.waitFor(() -> following.findViewById(R.id.no_list_following).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, list.getVisibility());
    }

    /**
     * Lays out and reads each row's name in adapter order. Only rows that fit in the 1920-pixel
     * layout can be read (see row).
     */
    private static List<String> followingNames(RecyclerView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < count(list); i++) {
            names.add(((TextView) row(list, i).findViewById(R.id.rc_following_tv)).getText().toString());
        }
        return names;
    }

    private static List<String> backendFollowing(JSONObject user) {
        // Only page 1 is read, which is enough for the one or two follows these tests make.
        JSONArray array = call(user, "showFollowing", "page", 1).optJSONArray("following");
        List<String> names = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) names.add(array.optJSONObject(i).optString("name"));
        return names;
    }

    @Test
    public void searchFindsPeopleByNameAndPhotosByCategoryAsTheUserTypes() throws Exception {
        String name = "Seeker " + unique();
        JSONObject owner = other(name);
        // The photo is posted in category 10; the search for "techno" below expects its first
        // match to be labelled Technology and to be this photo.
        int photo = post(owner, 10, 0);
        me("Searching Person");
        Activity search = open(AppHost.launch(), R.id.act_main_search);
        RecyclerView people = search.findViewById(R.id.frag_people_rc);
        RecyclerView photos = search.findViewById(R.id.frag_category_rc);

        // Whitespace alone must not start a search: the progress bar stays hidden and the people
        // list never gets an adapter, so count is -1.
        AppHost.type(search, R.id.act_search_et, "   ");
        assertEquals(View.GONE, search.findViewById(R.id.search_progress).getVisibility());
        assertEquals(-1, count(people));

        // The name typed in upper case still finds the account, so the people search ignores case.
        AppHost.type(search, R.id.act_search_et, name.toUpperCase());
        AppHost.waitFor(() -> count(people) == 1);
        assertEquals(name, ((TextView) row(people, 0).findViewById(R.id.rc_people_tv)).getText().toString());

        AppHost.type(search, R.id.act_search_et, "techno");
        AppHost.waitFor(() -> count(photos) > 0);
        View first = row(photos, 0);
        assertEquals("Technology", ((TextView) first.findViewById(R.id.rc_category_tv)).getText().toString());
        first.performClick();
        // Reads the intent without starting the activity, which is enough to check its target
        // class and postId extra.
        Intent shown = shadowOf(search).getNextStartedActivity();
        assertEquals(SinglePhotoActivity.class.getName(), shown.getComponent().getClassName());
        assertEquals(String.valueOf(photo), shown.getStringExtra("postId"));
    }

    @Test
    public void editProfileSavesNameAndBioButNeedsBoth() throws Exception {
        JSONObject me = me("Before Name");
        Activity edit = open(AppHost.launch(), R.id.navi_edit_profile_ln);
        assertTrue(edit instanceof EditProfileActivity);
        waitText(edit, R.id.act_edit_user_tv, "Before Name");

        AppHost.type(edit, R.id.act_edit_name_et, "After Name");
        // A bio of one space is refused with the edit_bio toast, and the backend keeps the old
        // name because nothing was saved.
        AppHost.type(edit, R.id.act_edit_bio_et, " ");
        AppHost.click(edit, R.id.act_edit_conf_btn);
        assertEquals(text(R.string.edit_bio), toast());
        assertEquals("Before Name", navbar(me).getString("name"));

        AppHost.type(edit, R.id.act_edit_bio_et, "I take photos");
        AppHost.click(edit, R.id.act_edit_conf_btn);
        AppHost.waitFor(() -> text(R.string.profile_updated).equals(toast()));
        // A successful save ends on the feed, and the backend then holds both the new name and the
        // bio.
        assertTrue(AppHost.next() instanceof MainFeedActivity);
        assertEquals("After Name", navbar(me).getString("name"));
        assertEquals("I take photos", navbar(me).getString("bio"));
    }

    @Test
    public void businessUserPicksACategoryToSaveTheProfile() throws Exception {
        JSONObject me = me("Shop Person");
        // Turns the user into a business user with category Book, so the edit screen shows the
        // category row with Book preselected.
        AppHost.api("switchToBusinessUser", new JSONObject().put("accessToken", me.getString("accessToken"))
                .put("fullnamecompanyname", "Shop").put("countryCode", "+1").put("mobileNumber", "5551234")
                .put("businesscategory", "Book").put("reference", "site").put("reason", "sell"));
        Activity edit = open(AppHost.launch(), R.id.navi_edit_profile_ln);
        AppHost.waitFor(() -> edit.findViewById(R.id.act_edit_category_ln).getVisibility() == View.VISIBLE);
        assertEquals("Book", ((Spinner) edit.findViewById(R.id.act_edit_category_et)).getSelectedItem());
        AppHost.type(edit, R.id.act_edit_bio_et, "We sell books");
        AppHost.click(edit, R.id.act_edit_conf_btn);
        AppHost.waitFor(() -> text(R.string.profile_updated).equals(toast()));
        assertEquals("Book", navbar(me).getString("businesscategory"));

        Activity again = open(AppHost.launch(), R.id.navi_edit_profile_ln);
        AppHost.waitFor(() -> again.findViewById(R.id.act_edit_category_ln).getVisibility() == View.VISIBLE);
        // Clears the earlier "profile updated" toast; otherwise the wait below would pass on the
        // old toast before the second save finishes.
        ShadowToast.reset();
        ((Spinner) again.findViewById(R.id.act_edit_category_et)).setSelection(9);
        AppHost.click(again, R.id.act_edit_conf_btn);
        AppHost.waitFor(() -> text(R.string.profile_updated).equals(toast()));
        assertEquals("Music", navbar(me).getString("businesscategory"));
    }

    @Test
    public void newPictureComesThroughTheUploadScreen() throws Exception {
        JSONObject me = me("Picture Person");
        Activity edit = open(AppHost.launch(), R.id.navi_edit_profile_ln);
        waitText(edit, R.id.act_edit_user_tv, "Picture Person");
        Activity upload = open(edit, R.id.act_edit_pic_iv);
        // Permissions are granted before the gallery tap, so that the upload screen goes on to
        // start the picker.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        AppHost.click(upload, R.id.upload_gallery_ln);
        Intent pick = shadowOf(upload).getNextStartedActivity();
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "pick.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Writes a 40 by 40 PNG into the cache and returns its file URI as the gallery result; the
        // upload screen then starts a crop screen.
        shadowOf(upload).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        Intent cropIntent = shadowOf(upload).getNextStartedActivity();
        Activity crop = AppHost.start(cropIntent);
        ((ViewGroup) ((ViewGroup) crop.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(1).performClick();
        shadowOf(upload).receiveResult(cropIntent, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
        // The upload screen starts the edit screen only after its work finishes, so the test waits
        // for a started activity before taking it.
        AppHost.waitFor(() -> shadowOf(upload).peekNextStartedActivity() != null);
        Activity edited = AppHost.next();
        String url = edited.getIntent().getStringExtra("post_url");
        assertTrue(url, url.startsWith(ApiCall.baseUrl + "images/"));
        waitText(edited, R.id.act_edit_user_tv, "Picture Person");
        ImageView photo = edited.findViewById(R.id.act_edit_pic_iv);
        // Glide keeps its request in the image view's tag; saving only after that request is
        // complete means the new picture has finished loading.
        AppHost.waitFor(() -> photo.getTag() instanceof Request && ((Request) photo.getTag()).isComplete());
        AppHost.type(edited, R.id.act_edit_bio_et, "New face");
        AppHost.click(edited, R.id.act_edit_conf_btn);
        AppHost.waitFor(() -> text(R.string.profile_updated).equals(toast()));
        // The URL handed to the edit screen is what the backend stores as the user's picture.
        assertEquals(url, navbar(me).getString("userImage"));
    }

    @Test
    public void changePasswordDialogRefusesTheWrongOldPassword() throws Exception {
        JSONObject me = me("Password Person");
        Activity edit = open(AppHost.launch(), R.id.navi_edit_profile_ln);
        AppHost.click(edit, R.id.act_edit_password_iv);
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText old = dialog.findViewById(R.id.custom_password_old_et);
        EditText fresh = dialog.findViewById(R.id.custom_password_new_et);
        EditText confirm = dialog.findViewById(R.id.custom_password_confirm_et);
        View submit = dialog.findViewById(R.id.custom_password_confirm_btn);

        old.setText("secret12");
        fresh.setText("newpass1");
        confirm.setText("newpass2");
        submit.performClick();
        // A confirmation that differs from the new password sets the match_valid error on the
        // confirm field without any server call.
        assertEquals(text(R.string.match_valid), confirm.getError().toString());

        old.setText("wrongpass");
        confirm.setText("newpass1");
        submit.performClick();
        // A wrong old password brings the failure toast, and the dialog stays open for another
        // try.
        AppHost.waitFor(() -> text(R.string.password_updated_fail).equals(toast()));
        assertTrue(dialog.isShowing());

        old.setText("secret12");
        submit.performClick();
        AppHost.waitFor(() -> text(R.string.password_updated_success).equals(toast()));
        assertFalse(dialog.isShowing());
        // After the change, logging in with the new password returns error "false".
        assertEquals("false", AppHost.api("login", new JSONObject().put("email", me.getString("email"))
                .put("password", "newpass1")).getString("error"));
    }

    @Test
    public void businessProfileApplicationChecksItsFieldsThenSwitchesTheUser() throws Exception {
        JSONObject me = me("Company Person");
        Activity form = open(AppHost.launch(), R.id.navi_earnings_ln);
        AppHost.click(form, R.id.act_bus_btn);
        // Submitting the empty form shows enter_all_fields at once.
        assertEquals(text(R.string.enter_all_fields), toast());
        AppHost.type(form, R.id.act_bus_fullName_et, "Company Ltd");
        AppHost.type(form, R.id.act_bus_phone_et, "12");
        AppHost.type(form, R.id.act_bus_ref_et, "example.com");
        AppHost.type(form, R.id.act_bus_reason_et, "Run contests");
        Spinner codes = form.findViewById(R.id.act_bus_spinner);
        // Position 1 of the country code spinner is +44; a two-digit number is then refused with
        // the phone_valid error on the phone field.
        assertEquals("+44", codes.getItemAtPosition(1));
        codes.setSelection(1);
        AppHost.click(form, R.id.act_bus_btn);
        assertEquals(text(R.string.phone_valid), ((EditText) form.findViewById(R.id.act_bus_phone_et)).getError().toString());

        AppHost.type(form, R.id.act_bus_phone_et, "5551234");
        AppHost.click(form, R.id.act_bus_btn);
        assertEquals(text(R.string.category_select), toast());
        // Without a category the form stops at category_select, and the backend's userStatus is
        // still 0.
        assertEquals(0, navbar(me).getInt("userStatus"));

        ((Spinner) form.findViewById(R.id.act_bus_category_spin)).setSelection(4);
        AppHost.click(form, R.id.act_bus_btn);
        AppHost.waitFor(() -> navbar(me).optInt("userStatus") == 1);
        AppHost.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && AppHost.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("business profile"));
        assertEquals("Company", navbar(me).getString("businesscategory"));
    }

    @Test
    public void statisticsShowVisitsAndIncome() throws Exception {
        JSONObject me = me("Seller Person");
        JSONObject buyer = other("Buyer Person");
        // A price of 5 puts the photo on sale, and two profile views by the buyer give a visit
        // count of 2.
        int photo = post(me, 2, 5);
        for (int i = 0; i < 2; i++) call(buyer, "searchUserProfileView", "id", me.getString("userId"));
        Activity profile = open(AppHost.launch(), R.id.main_prof_photo_iv);
        Activity before = open(profile, R.id.profile_stats_tv);
        waitText(before, R.id.act_stats_profile_visit, "2");
        // Before any sale, the total is $0 and the income list gives way to its placeholder.
        waitText(before, R.id.act_stats_total_amt, "$0");
        AppHost.waitFor(() -> before.findViewById(R.id.no_income_rl).getVisibility() == View.VISIBLE);

        AppHost.api("createCharge", new JSONObject().put("accessToken", buyer.getString("accessToken"))
                .put("postId", photo).put("cardId", "src_1"));
        // A new statistics screen is opened after the charge, so it fetches again and shows the $5
        // sale as the total and as the single income row.
        Activity stats = open(profile, R.id.profile_stats_tv);
        waitText(stats, R.id.act_stats_total_amt, "$5");
        RecyclerView income = stats.findViewById(R.id.rc_income);
        AppHost.waitFor(() -> count(income) == 1);
        assertEquals("$5", ((TextView) row(income, 0).findViewById(R.id.rc_income_amount)).getText().toString());
    }
}
