/*
 * Shows either the signed-in user's own profile or another user's profile, chosen by the
 * "userProfile" intent extra, with a header of counts and a two-column grid of posts loaded page
 * by page. onCreate binds views and listeners and calls loadData, whose callback fills the header
 * and, on the first successful response, builds the adapter over mainJSONArray and attaches an
 * endless-scroll listener that calls loadData again for later pages. EventBus handlers for like,
 * comment, delete and follow events change entries of mainJSONArray or counters held as text in
 * views, then notify the adapter by position, so event positions must match indexes in
 * mainJSONArray. Subscriptions are registered in onStart and removed only in onDestroy.
 */
package com.app.kolloki.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.app.kolloki.EventBus.CommentEvent;
import com.app.kolloki.EventBus.DeleteEvent;
import com.app.kolloki.EventBus.FollowEvent;
import com.app.kolloki.EventBus.LikeEvent;
import com.app.kolloki.EventBus.NotifyEvent;
import com.app.kolloki.R;
import com.app.kolloki.helper.ApiCall;
import com.app.kolloki.adapter.ProfileActRecycler;
import com.app.kolloki.helper.EndlessRecyclerOnScrollListener;
import com.app.kolloki.helper.NoInternet;
import com.app.kolloki.helper.SharedHelper;
import com.app.kolloki.helper.Utils;
import com.app.kolloki.helper.VolleyCallback;
import com.app.kolloki.helper.VolleyRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;

import de.hdodenhof.circleimageview.CircleImageView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class ProfileActivity extends AppCompatActivity {

    LinearLayout contentRoot;
    private TextView userName_tv, photos_count_tv, followers_tv, following_tv, follow_tv, bio_tv;
    /**
     * userProfile is true when viewing another user. followState is inverted: true means the
     * button offers Follow (not following yet), false means the viewer already follows.
     */
    private boolean userProfile, followState;
    private RecyclerView recyclerView;
    private ProfileActRecycler profileActRecycler;
    /**
     * mainJSONArray holds every loaded post in display order and is the same array the adapter
     * reads, so edits here plus a notify call are how rows change.
     */
    private JSONArray mainJSONArray, userArray;
    private String accessToken, id, userProfileId;
    /**
     * currentPage and totalPage track server paging; appInit is 0 until the first page has built
     * the adapter, then 1; followPosition is echoed back in posted FollowEvents.
     */
    private int currentPage, totalPage, appInit, followPosition;
    private RelativeLayout profile_list;
    private CircleImageView prof_photo;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets the Calligraphy library apply its custom fonts to this
        // activity's views.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    //Register for EventBus events

    @Override
    public void onStart() {
        try {

            // onStart can run again after onStop while unregister happens only in onDestroy, so a
            // second register call would throw because the subscriber is already registered; the
            // catch swallows that.
            EventBus.getDefault().register(this);
        } catch (Exception e) {
            e.printStackTrace();
        }

        super.onStart();

    }

    //Handle Like Event

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLikeEvent(LikeEvent event) throws JSONException {

        // A like event adds one to the post's like count and an unlike subtracts one, both at the
        // event's position.
        if (event.isLike()) {
            updateLikeCount(event.getPosition());

        } else {
            updateUnLikeCount(event.getPosition());

        }
    }

    //Handle Delete Event

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDeleteEvent(DeleteEvent event) throws JSONException {

        deletePost(event.getPosition());

    }

    //Remove deleted post and update photo count

    private void deletePost(int position) throws JSONException {


        // JSONArray.remove exists only from API 19, so below that the list and grid are left as
        // they are, while the photo count below is still decremented.
        if (Build.VERSION.SDK_INT >= 19) {

            mainJSONArray.remove(position);

            // When the last post is removed the empty-list placeholder replaces the grid.
            if (mainJSONArray.length() == 0) {

                profile_list.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);

            }

            profileActRecycler.notifyItemRemoved(position);


        }

        // The count is re-parsed from the text shown, for example "12" becomes "11"; text that is
        // not an integer throws NumberFormatException.
        int photoCount = Integer.parseInt(photos_count_tv.getText().toString().trim());

        photoCount = photoCount - 1;

        photos_count_tv.setText(String.valueOf(photoCount));

    }

    //Handle Follow event

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFollowEvent(FollowEvent event) throws JSONException {

        // On the own profile a follow event only moves the following count; on another user's
        // profile it moves that user's followers count and flips the button.
        if (!userProfile) {

            int followInt = Integer.parseInt(following_tv.getText().toString().trim());

            if (event.isFollow()) {
                followInt = followInt + 1;
                following_tv.setText(String.valueOf(followInt));

            } else {
                followInt = followInt - 1;
                following_tv.setText(String.valueOf(followInt));

            }

        } else {


            int followInt = Integer.parseInt(followers_tv.getText().toString().trim());

            if (event.isFollow()) {

                // After a follow, followState becomes false so the next tap sends the unfollow
                // request, and the reverse after an unfollow.
                follow_tv.setText(getString(R.string.following));
                followInt = followInt + 1;
                followers_tv.setText(String.valueOf(followInt));
                followState = false;

            } else {
                follow_tv.setText(getString(R.string.follow));
                followInt = followInt - 1;
                followers_tv.setText(String.valueOf(followInt));
                followState = true;
            }

        }

    }

    //Handle Comment Event

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCommentedEvent(CommentEvent event) throws JSONException {

        if (event.isCommented()) {


            updateCommentCount(event.getPosition(), event.getCommentCount());

        }

    }

    //Update Comment Count

    private void updateCommentCount(int position, int commentCount) throws JSONException {


        // optJSONObject returns null for an out-of-range position, so the position must index an
        // existing post or put throws a NullPointerException.
        mainJSONArray.optJSONObject(position)
                .put("total_comments", commentCount);

        profileActRecycler.notifyItemChanged(position);

    }

    //Update increased like record

    private void updateLikeCount(int position) throws JSONException {

        // total_likes is read as a string and written back as a string, for example "4" becomes
        // "5"; user_liked is set alongside so the stored post reflects the viewer's like.
        String currVal = mainJSONArray.optJSONObject(position).optString("total_likes");

        String chaVal = String.valueOf(Integer.parseInt(currVal) + 1);

        mainJSONArray.optJSONObject(position).put("total_likes", chaVal);
        mainJSONArray.optJSONObject(position).put("user_liked", true);

        profileActRecycler.notifyItemChanged(position);

    }

    //Update Decreased like record

    private void updateUnLikeCount(int position) throws JSONException {

        String currVal = mainJSONArray.optJSONObject(position).optString("total_likes");

        // Mirrors updateLikeCount in the other direction, for example "5" becomes "4", with
        // user_liked cleared.
        String chaVal = String.valueOf(Integer.parseInt(currVal) - 1);

        mainJSONArray.optJSONObject(position).put("total_likes", chaVal);
        mainJSONArray.optJSONObject(position).put("user_liked", false);
        profileActRecycler.notifyItemChanged(position);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);


        RelativeLayout back_rl = findViewById(R.id.toolbar_back);
        TextView tool_title = findViewById(R.id.toolbar_title);
        View tool_view = findViewById(R.id.toolbar_view);

        TextView editProfile = findViewById(R.id.profile_edit_tv);
        LinearLayout prof_followers = findViewById(R.id.edit_followers_ln);
        LinearLayout prof_following = findViewById(R.id.edit_following_ln);
        LinearLayout myProfile_rl = findViewById(R.id.act_profile_mypost);
        TextView stats = findViewById(R.id.profile_stats_tv);

        prof_photo = findViewById(R.id.act_edit_pic_iv);
        contentRoot = findViewById(R.id.contentPanel);
        userName_tv = findViewById(R.id.act_edit_user_tv);
        photos_count_tv = findViewById(R.id.act_edit_photo_count);
        followers_tv = findViewById(R.id.act_edit_followers);
        following_tv = findViewById(R.id.act_edit_following);
        recyclerView = findViewById(R.id.recycler_profile);
        follow_tv = findViewById(R.id.act_profile_follow_tv);
        bio_tv = findViewById(R.id.act_profile_bio_tv);
        profile_list = findViewById(R.id.no_list_profile);

        String name = getString(R.string.profile2).toUpperCase();

        tool_title.setText(name);
        tool_view.setVisibility(View.GONE);

        // Paging state starts from page 1 with no adapter yet (appInit 0), so the first response
        // takes the build branch in loadData.
        mainJSONArray = new JSONArray();

        id = null;
        currentPage = 1;
        totalPage = 1;
        appInit = 0;

        // The stored access token is sent with every profile and paging request made by loadData.
        accessToken = SharedHelper.getKey(ProfileActivity.this, "accessToken");
        EventBus.getDefault().post(new NotifyEvent(false));

        back_rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        Intent intent = getIntent();

        if (intent != null) {


            // A missing extra defaults to false, which shows the own-profile layout.
            userProfile = intent.getBooleanExtra("userProfile", false);


            if (!userProfile) {

                follow_tv.setVisibility(View.GONE);
                bio_tv.setVisibility(View.GONE);
                myProfile_rl.setVisibility(View.VISIBLE);

                editProfile.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        Intent intent = new Intent(ProfileActivity.this, EditProfileActivity.class);
                        startActivity(intent);

                    }
                });

                stats.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        Intent intent = new Intent(ProfileActivity.this, StatisticsActivity.class);
                        startActivity(intent);

                    }
                });

                prof_following.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        Intent intent = new Intent(ProfileActivity.this, FollowersActivity.class);
                        // Both rows open the same screen and differ only in the position extra: 0
                        // from the following row, 1 from the followers row.
                        intent.putExtra("position", 0);
                        startActivity(intent);
                    }
                });

                prof_followers.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        Intent intent = new Intent(ProfileActivity.this, FollowersActivity.class);
                        intent.putExtra("position", 1);
                        startActivity(intent);
                    }
                });


                Utils.showLoading(this);
                // myprofile true means no user id is sent and the adapter is built in own-profile
                // mode.
                loadData(ApiCall.profile, true);


            } else {

                userProfileId = intent.getStringExtra("userId");
                // followPosition comes from shared preferences and is passed unchanged in the
                // FollowEvent posted after a follow or unfollow.
                followPosition = SharedHelper.getInt(ProfileActivity.this, "followPosition");

                Utils.showLoading(this);
                loadData(ApiCall.userProfile, false);

                follow_tv.setVisibility(View.VISIBLE);
                bio_tv.setVisibility(View.VISIBLE);
                myProfile_rl.setVisibility(View.GONE);

                follow_tv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        if (NoInternet.onReceive()) {

                            // followState true sends the follow request, false the unfollow
                            // request; both send the same token and followerId body.
                            if (followState) {

                                JSONObject jsonObject = new JSONObject();
                                try {
                                    jsonObject.put("accessToken", "" + SharedHelper.getKey(ProfileActivity.this, "accessToken"));
                                    jsonObject.put("followerId", "" + userProfileId);

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                                VolleyRequest.volleyStringPost(ProfileActivity.this, ApiCall.following, new VolleyCallback() {
                                    @Override
                                    public void onSuccess(JSONObject response) {

                                        // Boolean.parseBoolean yields true only for the text
                                        // "true" in any case; the event is posted only when the
                                        // server reports the user is now followed.
                                        boolean status = Boolean.parseBoolean(response.optString("userFollowingStatus"));

                                        if (status) {

                                            // Because this activity is registered, the posted
                                            // event also reaches onFollowEvent here, which updates
                                            // the button and followers count.
                                            EventBus.getDefault().post(new FollowEvent(true, followPosition));

                                        }

                                    }
                                }, jsonObject);


                            } else {

                                JSONObject jsonObject = new JSONObject();
                                try {
                                    jsonObject.put("accessToken", "" + SharedHelper.getKey(ProfileActivity.this, "accessToken"));
                                    jsonObject.put("followerId", "" + userProfileId);

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                                VolleyRequest.volleyStringPost(ProfileActivity.this, ApiCall.unFollow, new VolleyCallback() {
                                    @Override
                                    public void onSuccess(JSONObject response) {

                                        boolean status = Boolean.parseBoolean(response.optString("userFollowingStatus"));

                                        // Unfollow is confirmed when the reported status is false,
                                        // which posts a FollowEvent with follow set to false.
                                        if (!status) {

                                            EventBus.getDefault().post(new FollowEvent(false, followPosition));

                                        }
                                    }
                                }, jsonObject);

                            }
                        } else {
                            Toast.makeText(ProfileActivity.this, R.string.no_internet, Toast.LENGTH_SHORT).show();

                        }

                    }
                });

            }
        }
    }


    //Back Press Event

    @Override
    public void onBackPressed() {
        Utils.hideKeyboard(this);
        super.onBackPressed();
    }

    @Override
    protected void onResume() {

        Utils.hideKeyboard(this);
        super.onResume();
    }

    @Override
    public void onDestroy() {

        Utils.hideKeyboard(this);

        // Pairs with the register call in onStart so the destroyed activity stops receiving
        // events.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    //load Profile Details

    private void loadData(final String url, final boolean myprofile) {

        // Sends the access token and currentPage; the id of the viewed user is added only when not
        // loading the own profile.
        if (NoInternet.onReceive()) {

            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("accessToken", "" + accessToken);
                jsonObject.put("page", "" + currentPage);

                if (!myprofile) {
                    jsonObject.put("id", "" + userProfileId);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

            VolleyRequest.volleyStringPost(ProfileActivity.this, url, new VolleyCallback() {
                @Override
                public void onSuccess(JSONObject response) {

                    Utils.dismissLoading();

                    // Expects a "user" array with at least one element; the header is refilled
                    // from it on every page, not just the first.
                    userArray = response.optJSONArray("user");
                    JSONObject jsonObject = userArray.optJSONObject(0);

                    id = jsonObject.optString("id");
                    String name = jsonObject.optString("name");

                    if (!myprofile) {

                        String bio = jsonObject.optString("bio");

                        // optString turns a JSON null into the text "null", so that text is
                        // treated as no bio and the bio view is hidden.
                        if (!bio.equalsIgnoreCase("null")) {
                            bio_tv.setVisibility(View.VISIBLE);
                            bio_tv.setText(bio);
                        } else {
                            bio_tv.setVisibility(View.GONE);
                        }
                    }

                    String userImage = jsonObject.optString("userImage");

                    RequestOptions requestOptions = new RequestOptions()
                            .error(R.drawable.no_profile)
                            .placeholder(R.drawable.no_profile);

                    if (!userImage.equalsIgnoreCase("null")) {
                        // Loading with the application context ties the Glide request to the
                        // application lifecycle rather than this activity. The listener returns
                        // false, so Glide still applies its error drawable after onLoadFailed sets
                        // the placeholder.
                        Glide.with(ProfileActivity.this.getApplicationContext())
                                .load(userImage)
                                .listener(new RequestListener<Drawable>() {
                                    @Override
                                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                        prof_photo.setImageResource(R.drawable.no_profile);
                                        return false;
                                    }

                                    @Override
                                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                        return false;
                                    }
                                }).apply(requestOptions).into(prof_photo);


                    } else {
                        prof_photo.setImageResource(R.drawable.no_profile);
                    }

                    // A missing count gives an empty string from optString, which makes
                    // Integer.parseInt throw.
                    int following = Integer.parseInt(jsonObject.optString("total_followings"));
                    int followers = Integer.parseInt(jsonObject.optString("total_followers"));
                    int photo_count = Integer.parseInt(jsonObject.optString("photocount"));

                    boolean follow = Boolean.parseBoolean(jsonObject.optString("user_follow_status"));

                    userName_tv.setText(name);
                    following_tv.setText(String.valueOf(following));
                    followers_tv.setText(String.valueOf(followers));
                    photos_count_tv.setText(String.valueOf(photo_count));

                    // The server's follow status sets both the button text and the inverted
                    // followState used by the button's click handler.
                    if (follow) {

                        follow_tv.setText(getString(R.string.following));
                        followState = false;

                    } else {
                        follow_tv.setText(getString(R.string.follow));
                        followState = true;
                    }


                    // The header is already filled at this point; the success flag only decides
                    // whether posts are shown or the empty placeholder.
                    if (Boolean.parseBoolean(response.optString("success"))) {

                        profile_list.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.VISIBLE);

                        // The server's pageCount and currentpage overwrite the local values that
                        // the scroll listener compares.
                        totalPage = Integer.parseInt(response.optString("pageCount"));
                        currentPage = Integer.parseInt(response.optString("currentpage"));

                        JSONArray jsonA = response.optJSONArray("NewsPosts");

                        // Only the first successful response builds the adapter and scroll
                        // listener; later responses append to mainJSONArray.
                        if (appInit == 0) {

                            for (int i = 0; i < jsonA.length(); i++) {

                                JSONObject post = jsonA.optJSONObject(i);
                                mainJSONArray.put(post);

                            }

                            appInit = 1;

                            profileActRecycler = new ProfileActRecycler(ProfileActivity.this, mainJSONArray, myprofile);

                            // Two columns per row, and the same layout manager is given to the
                            // scroll listener so it can judge when the end is reached.
                            final GridLayoutManager gridLayoutManager = new GridLayoutManager(ProfileActivity.this, 2);
                            recyclerView.setLayoutManager(gridLayoutManager);
                            recyclerView.setAdapter(profileActRecycler);

                            recyclerView.setOnScrollListener(new EndlessRecyclerOnScrollListener(gridLayoutManager) {
                                @Override
                                public void onLoadMore(int page) {


                                    // For example with currentPage 2 and totalPage 3 this requests
                                    // page 3; once currentPage reaches 3 scrolling loads nothing
                                    // more.
                                    if (currentPage < totalPage) {

                                        currentPage = currentPage + 1;

                                        loadData(url, myprofile);

                                    }
                                }
                            });


                        } else {

                            // Append the next page and notify the adapter of the added rows
                            int start = mainJSONArray.length();

                            // A missing or empty NewsPosts array adds nothing, so the insert count
                            // below becomes zero.
                            if (jsonA != null && jsonA.length() > 0) {

                                for (int i = 0; i < jsonA.length(); i++) {

                                    JSONObject post = jsonA.optJSONObject(i);

                                    mainJSONArray.put(post);
                                }
                            }

                            // With 10 posts before and 6 appended, start is 10 and rows 10 to 15
                            // are announced as inserted.
                            profileActRecycler.notifyItemRangeInserted(start, mainJSONArray.length() - start);

                        }

                    } else {

                        // Without a successful response the grid is hidden and the empty-list
                        // placeholder shown.
                        profile_list.setVisibility(View.VISIBLE);
                        recyclerView.setVisibility(View.GONE);

                    }


                }
            }, jsonObject);

        } else {
            // Offline, the loading indicator shown before the call is dismissed here, since no
            // callback will run.
            Utils.dismissLoading();
            Toast.makeText(ProfileActivity.this, R.string.no_internet, Toast.LENGTH_SHORT).show();
        }

    }


}
