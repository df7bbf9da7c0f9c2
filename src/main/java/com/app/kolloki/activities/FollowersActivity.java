/*
 * Shows the signed-in user's profile header and a two-tab pager of follow lists. getData posts the
 * stored access token to navBarFollowers and fills the name, photo and three counts from the first
 * "user" entry. Taps on the follower and following rows switch tabs, and a "position" extra can
 * open a given tab. While registered on EventBus between onStart and onDestroy, the activity
 * receives FollowEvents and moves the displayed following count up or down by one, without
 * refetching.
 */
package com.app.kolloki.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.app.kolloki.EventBus.FollowEvent;
import com.app.kolloki.R;
import com.app.kolloki.helper.ApiCall;
import com.app.kolloki.adapter.FollowersActAdapter;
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

public class FollowersActivity extends AppCompatActivity {
    private String accessToken;
    private CircleImageView prof_photo;
    private TextView userName, photoCount, followerCount, followingCount;
    private ViewPager viewPager;
    private TabLayout tabLayout;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    /**
     * Registration sits in onStart, so it runs again when the activity restarts after a stop.
     * EventBus throws if this subscriber is already registered, and the catch absorbs that.
     */
    @Override
    public void onStart() {
        try{
            EventBus.getDefault().register(this);
        }catch (Exception e){
            e.printStackTrace();
        }

        super.onStart();
    }

    /**
     * Delivered on the main thread because it writes to a TextView.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFollowEvent(FollowEvent event) throws JSONException {
        // The count is taken from the visible text rather than a field. For example, "12" becomes
        // "13" on a follow and "11" on an unfollow. The text must hold a plain integer when the
        // event arrives.
        int followInt = Integer.parseInt(followingCount.getText().toString().trim());
        if (event.isFollow()) {
            followInt++;
            followingCount.setText(String.valueOf(followInt));
        } else {
            followInt--;
            followingCount.setText(String.valueOf(followInt));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_followers);
        RelativeLayout back_rl = findViewById(R.id.toolbar_back);
        TextView tool_title = findViewById(R.id.toolbar_title);
        View tool_view = findViewById(R.id.toolbar_view);

        prof_photo = findViewById(R.id.act_edit_pic_iv);

        userName = findViewById(R.id.act_edit_user_tv);
        photoCount = findViewById(R.id.act_edit_photo_count);
        followerCount = findViewById(R.id.act_edit_followers);
        followingCount = findViewById(R.id.act_edit_following);
        viewPager = findViewById(R.id.followers_vp);
        tabLayout = findViewById(R.id.followers_tb);

        LinearLayout followers_ln = findViewById(R.id.edit_followers_ln);
        LinearLayout following_ln = findViewById(R.id.edit_following_ln);

        // The adapter owns the tab pages. The row listeners below treat page 0 as the following
        // list and page 1 as the followers list.
        FollowersActAdapter pageAdapter = new FollowersActAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pageAdapter);
        tabLayout.setupWithViewPager(viewPager);

        tool_title.setText(getString(R.string.followers).toUpperCase());
        tool_view.setVisibility(View.GONE);

        Utils.customTabText(tabLayout, this);

        // Read once here and reused by getData for the profile request.
        accessToken = SharedHelper.getKey(this, "accessToken");
        getData();

        back_rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        followers_ln.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tab indicator and the pager are moved separately so both show the followers
                // page.
                tabLayout.setScrollPosition(1, 0f, true);
                viewPager.setCurrentItem(1);
            }
        });
        following_ln.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tabLayout.setScrollPosition(0, 0f, true);
                viewPager.setCurrentItem(0);
            }
        });

        Intent intent = getIntent();
        if (intent!=null){
            // Position 0 is already the pager's starting page, so only a non-zero position changes
            // the tab.
            int position = intent.getIntExtra("position",0);
            if (position != 0){
                tabLayout.setScrollPosition(position, 0f, true);
                viewPager.setCurrentItem(position);
            }
        }
    }

    @Override
    protected void onResume() {
        Utils.hideKeyboard(this);
        super.onResume();
    }

    @Override
    public void onDestroy() {
        // Paired with the registration in onStart. Unregistering only here keeps events arriving
        // while the activity is stopped but not destroyed.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    private void getData() {
        if (NoInternet.onReceive()) {
            Utils.showLoading(this);
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("accessToken", "" + accessToken);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            VolleyRequest.volleyStringPost(this, ApiCall.navBarFollowers, new VolleyCallback() {
                @Override
                public void onSuccess(JSONObject response) {
                    Utils.dismissLoading();
                    // Only the first element of the "user" array is read. The counts arrive as
                    // strings and are parsed to ints.
                    JSONArray jsonArray = response.optJSONArray("user");
                    JSONObject jsonObject = jsonArray.optJSONObject(0);
                    jsonObject.optString("id");
                    String name = jsonObject.optString("name");
                    final String userImage = jsonObject.optString("userImage");
                    final int photo_count = Integer.parseInt(jsonObject.optString("photocount"));
                    final int followings = Integer.parseInt(jsonObject.optString("total_followings"));
                    final int followers = Integer.parseInt(jsonObject.optString("total_followers"));

                    userName.setText(name);
                    final RequestOptions requestOptions = new RequestOptions().error(R.drawable.no_profile).placeholder(R.drawable.no_profile);
                    // The server can send the literal text "null" for a missing picture. In that
                    // case the default image is set directly, without starting a load.
                    if (!userImage.equalsIgnoreCase("null")) {
                        Glide.with(getApplicationContext()).load(userImage).listener(new RequestListener<Drawable>() {
                            @Override
                            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                // Returning false lets Glide go on to apply the error drawable
                                // from requestOptions, which is the same default image.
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
                    // The following count set here is the base that later FollowEvents move up or
                    // down.
                    photoCount.setText(String.valueOf(photo_count));
                    followingCount.setText(String.valueOf(followings));
                    followerCount.setText(String.valueOf(followers));

                }
            }, jsonObject);
        } else {
            Toast.makeText(this, R.string.no_internet, Toast.LENGTH_SHORT).show();
        }
    }
}
