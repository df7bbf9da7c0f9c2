/*
 * Hosts the app's main screen, which has three parts: a bottom bar that swaps one frame between a
 * feed fragment and a contest fragment, a header with profile, search and notification shortcuts,
 * and a side drawer of account links. The chosen tab is shown through the icons, text colours and
 * header visibility, and it is also tracked in the shared MyApp.exit flag. onBackPressed reads
 * that flag to decide whether back leaves the activity or first returns to the feed. On each
 * resume the activity posts the stored access token to fetch the user's name and image, and once
 * that succeeds it posts again for a notification count that drives the red dot; pushed
 * NotifyEvent messages can also toggle the dot. Logout asks for confirmation, posts to the server,
 * then overwrites stored login keys and restarts at the welcome screen.
 */
package com.app.kolloki.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.app.kolloki.EventBus.NotifyEvent;
import com.app.kolloki.R;
import com.app.kolloki.helper.ApiCall;
import com.app.kolloki.fragment.ContestFragment;
import com.app.kolloki.fragment.FeedFragment;
import com.app.kolloki.helper.CustomDialog;
import com.app.kolloki.helper.MyApp;
import com.app.kolloki.helper.NoInternet;
import com.app.kolloki.helper.SharedHelper;
import com.app.kolloki.helper.Utils;
import com.app.kolloki.helper.VolleyCallback;
import com.app.kolloki.helper.VolleyRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.facebook.login.LoginManager;

import de.hdodenhof.circleimageview.CircleImageView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class MainFeedActivity extends AppCompatActivity {
    private ImageView feed_iv, contest_iv;
    private TextView feed_tv, contest_tv, userName_nav;
    private ImageView red_dot, nav_profile_iv;
    private CircleImageView prof_photo;
    /**
     * Holds whichever tab fragment was last placed in main_frame; each tab tap replaces it with a
     * new instance.
     */
    private Fragment fragment;
    private NavigationView navigationView;
    private DrawerLayout drawerLayout;
    /**
     * Read once in onCreate; userDetails and getData send this copy, while the logout request
     * rereads the key from SharedHelper.
     */
    private String accessToken;
    private RelativeLayout header_layout;
    /**
     * notifyCount holds the server's latest count and seenNotifyCount the value stored under
     * "notifyCount" in SharedHelper; getData compares them to show or hide red_dot. Both start at
     * zero from the constructor.
     */
    private int notifyCount, seenNotifyCount;
    /**
     * Built once in onCreate and reused by every Glide load, so a missing or failed profile image
     * falls back to the no_profile drawable.
     */
    private RequestOptions requestOptions;

    public MainFeedActivity() {
        this.notifyCount = 0;
        this.seenNotifyCount = 0;
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets the Calligraphy library apply its configured fonts to
        // views inflated by this activity.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    public void onStart() {
        // EventBus throws if a subscriber registers twice; onStart runs on every return to the
        // foreground while unregister happens only in onDestroy, so repeat registrations land in
        // this catch.
        try{
            EventBus.getDefault().register(this);
        }catch (Exception e){
            e.printStackTrace();
        }
        super.onStart();
    }

    /**
     * Delivered on the main thread because it changes view visibility; it shows or hides the dot
     * independently of the count check in getData, so whichever arrives last decides.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNotification(NotifyEvent notifyEvent) throws JSONException {
        if(notifyEvent.isNotify()){
            red_dot.setVisibility(View.VISIBLE);
        }else{
            red_dot.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_feed);
        Utils.hideKeyboard(MainFeedActivity.this);

        RelativeLayout drawer                   = findViewById(R.id.main_drawer_rl);
        TextView mainFeedTv                     = findViewById(R.id.act_main_feed);
        LinearLayout editProfile_ln             = findViewById(R.id.navi_edit_profile_ln);
        LinearLayout followers_ln               = findViewById(R.id.navi_followers_ln);
        LinearLayout stats_ln                   = findViewById(R.id.navi_stats_ln);
        LinearLayout logout_ln                  = findViewById(R.id.navi_logout_ln);
        LinearLayout business_ln                = findViewById(R.id.navi_earnings_ln);
        LinearLayout share_ln                   = findViewById(R.id.navi_share_ln);
        nav_profile_iv                          = findViewById(R.id.nav_profile_iv);
        RelativeLayout prof_photo_rl            = findViewById(R.id.main_prof_photo_iv);
        RelativeLayout search_rl                = findViewById(R.id.act_main_search);
        RelativeLayout notify_rl                = findViewById(R.id.act_main_search2);
        prof_photo                              = findViewById(R.id.main_prof_photo);
        userName_nav                            = findViewById(R.id.nav_drawer_user_tv);
        navigationView                          = findViewById(R.id.main_navi_view);
        drawerLayout                            = findViewById(R.id.drawer_layout);
        header_layout                           = findViewById(R.id.main_feed_rl);
        red_dot                                = findViewById(R.id.red_dot);

        // The dot starts hidden and is shown only by getData's count comparison or by a
        // NotifyEvent.
        red_dot.setVisibility(View.GONE);
        // Read here, before onResume runs, so the requests made from onResume already have the
        // token.
        accessToken                             = SharedHelper.getKey(MainFeedActivity.this, "accessToken");

        // Shows the feed tab as the starting screen; this runs before the tab fields below are
        // assigned, which is why feedClick looks its views up itself.
        feedClick();

        requestOptions = new RequestOptions()
                .error(R.drawable.no_profile)
                .placeholder(R.drawable.no_profile);

        prof_photo_rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(MainFeedActivity.this, ProfileActivity.class);
                // The header photo opens the profile with userProfile set to false; the drawer
                // photo below opens the same screen without this extra.
                intent.putExtra("userProfile", false);
                startActivity(intent);
            }
        });

        nav_profile_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(MainFeedActivity.this, ProfileActivity.class);
                startActivity(intent);
                drawerLayout.closeDrawer(navigationView);
            }
        });

        search_rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(MainFeedActivity.this, SearchActivity.class);
                startActivity(intent);
            }
        });

        notify_rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(MainFeedActivity.this, NotificationActivity.class);
                startActivity(intent);
            }
        });

        // Locking closed stops swipe gestures from opening the drawer, so only the drawer button's
        // listener below opens or closes it.
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);

        drawer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles the drawer: a tap while open closes it and a tap while closed opens it.
                if (drawerLayout.isDrawerOpen(navigationView)) {
                    drawerLayout.closeDrawer(navigationView);
                } else {
                    drawerLayout.openDrawer(navigationView);
                }
            }
        });

        editProfile_ln.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainFeedActivity.this, EditProfileActivity.class);
                startActivity(intent);
                drawerLayout.closeDrawer(navigationView);
            }
        });

        followers_ln.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainFeedActivity.this, FollowersActivity.class);
                startActivity(intent);
                drawerLayout.closeDrawer(navigationView);
            }
        });

        stats_ln.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainFeedActivity.this, PinBoardActivity.class);
                startActivity(intent);
                drawerLayout.closeDrawer(navigationView);
            }
        });

        business_ln.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainFeedActivity.this, BusinessProfileActivity.class);
                startActivity(intent);
                drawerLayout.closeDrawer(navigationView);
            }
        });

        share_ln.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.send_content));
                sendIntent.setType("text/plain");
                // Wrapping in a chooser asks the user to pick a sharing app each time instead of
                // reusing a default.
                startActivity(Intent.createChooser(sendIntent, getString(R.string.send_to)));
                drawerLayout.closeDrawer(navigationView);
            }
        });

        logout_ln.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Logout only proceeds after the user confirms in showDialog.
                showDialog();
            }
        });

        LinearLayout contest_ln = findViewById(R.id.main_contest_ln);
        LinearLayout shoot_ln   = findViewById(R.id.main_shoot_ln);
        LinearLayout feed_ln    = findViewById(R.id.main_feed_ln);

        contest_iv      = findViewById(R.id.main_contest_iv);
        feed_iv         = findViewById(R.id.main_feed_iv);
        feed_tv         = findViewById(R.id.main_feed_tv);
        contest_tv      = findViewById(R.id.main_contest_tv);

        feed_ln.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                feedClick();
                // Marks the feed as current so the next back press leaves the activity.
                MyApp.exit = true;
            }
        });

        shoot_ln.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainFeedActivity.this, UploadActivity.class);
                intent.putExtra("position", 1);
                startActivity(intent);
            }
        });

        contest_ln.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Swaps the icon and text highlights to the contest tab, the reverse of feedClick,
                // and hides the feed header.
                contest_iv.setImageResource(R.drawable.contest);
                feed_iv.setImageResource(R.drawable.feed_light);
                feed_tv.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.sub_text));
                contest_tv.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.normal_text));
                fragment = new ContestFragment();
                onButtonClick(fragment);
                header_layout.setVisibility(View.GONE);
                // False makes the next back press return to the feed instead of leaving the
                // activity.
                MyApp.exit = false;
            }
        });
    }

    @Override
    protected void onResume() {
        Utils.hideKeyboard(MainFeedActivity.this);
        // Refreshes the name and images and, through its success callback, the notification dot
        // each time the activity comes to the foreground, so changes made in other screens show on
        // return.
        userDetails();
        // Closes a drawer left open when another screen was launched from it.
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        }
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        Utils.hideKeyboard(MainFeedActivity.this);
        // Back handling runs in this order: an open drawer closes first; otherwise the activity
        // finishes only when MyApp.exit is true, and from the contest tab it switches to the feed
        // and sets the flag so a second back press exits.
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        }
        else if (MyApp.exit) {
            super.onBackPressed();
        }
        else {
            feedClick();
            MyApp.exit = true;
        }
    }

    @Override
    protected void onStop() {
        Utils.hideKeyboard(MainFeedActivity.this);
        super.onStop();
    }

    @Override
    public void onDestroy() {
        Utils.hideKeyboard(MainFeedActivity.this);
        // Pairs with the registration in onStart so the bus no longer holds this activity after it
        // is destroyed.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    private void showDialog() {
        final CustomDialog dialog = new CustomDialog(this);
        dialog.setContentView(R.layout.custom_alert);
        Window window = dialog.getWindow();
        // When the window is null the dialog keeps its default background and size.
        if (window != null) {
            // A transparent background lets the custom_alert layout's own shape show, and the
            // dialog spans the full width at its content's height, centred.
            Drawable rectangle = new ColorDrawable(Color.TRANSPARENT);
            window.setBackgroundDrawable(rectangle);
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
            window.setGravity(Gravity.CENTER);
        }

        final TextView custom_tv            = dialog.findViewById(R.id.custom_alert_tv);
        final Button yes_btn                = dialog.findViewById(R.id.custom_alert_yes);
        final Button no_btn                 = dialog.findViewById(R.id.custom_alert_no);

        custom_tv.setText(getString(R.string.sure_want_to_log));
        yes_btn.setText(getString(R.string.yes));
        no_btn.setText(getString(R.string.no));

        yes_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When this check fails the dialog closes and a toast is shown; nothing is cleared
                // and the user stays logged in.
                if (NoInternet.onReceive()) {
                    Utils.showLoading(MainFeedActivity.this);
                    final JSONObject jsonObject = new JSONObject();
                    try {
                        // The "" + prefix turns a null lookup result into the text "null" instead
                        // of a null value in the request body.
                        jsonObject.put("accessToken", "" + SharedHelper.getKey(MainFeedActivity.this, "accessToken"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    VolleyRequest.volleyStringPost(MainFeedActivity.this, ApiCall.logOut,
                            new VolleyCallback() {
                                @Override
                                public void onSuccess(JSONObject response) {
                                    Utils.dismissLoading();
                                    // Local sign-out happens only after the server answers
                                    // successfully; the Facebook session is ended as well, so the
                                    // next login does not reuse it.
                                    LoginManager.getInstance().logOut();
                                    dialog.dismiss();
                                    Intent intent = new Intent(MainFeedActivity.this, WelcomeActivity.class);
                                    // Stored credentials and profile values are overwritten with a
                                    // single space and the splash key is set to loggedOut, so
                                    // later reads find these values in place of the user's data.
                                    SharedHelper.putKey(MainFeedActivity.this, "name_login", " ");
                                    SharedHelper.putKey(MainFeedActivity.this, "email_login", " ");
                                    SharedHelper.putKey(MainFeedActivity.this, "pwd_login", " ");
                                    SharedHelper.putKey(MainFeedActivity.this, "accessToken", " ");
                                    SharedHelper.putKey(MainFeedActivity.this, "myImage", " ");
                                    SharedHelper.putKey(MainFeedActivity.this, "userId", " ");
                                    SharedHelper.putKey(MainFeedActivity.this, "splash", "loggedOut");
                                    SharedHelper.putKey(MainFeedActivity.this, "facebook", "null");
                                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    // These flags launch the welcome screen as a new task and
                                    // clear the existing one, so back from it cannot return to
                                    // this activity.
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                    startActivity(intent);
                                }
                            }, jsonObject);
                } else {
                    dialog.dismiss();
                    Toast.makeText(MainFeedActivity.this, R.string.no_internet, Toast.LENGTH_SHORT).show();
                }
            }
        });

        no_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Posts the access token to the navbar endpoint, stores and shows the returned name and image,
     * then calls getData; the notification request is therefore made only after this one succeeds.
     */
    private void userDetails() {
        if (NoInternet.onReceive()) {
            final JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("accessToken", "" + accessToken);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            VolleyRequest.volleyStringPost(MainFeedActivity.this, ApiCall.navbar,
                    new VolleyCallback() {
                        @Override
                        public void onSuccess(JSONObject response) {
                            // Reads the first object of the navbar array; name and userImage come
                            // back as empty strings if absent, since optString falls back to an
                            // empty default.
                            JSONObject jsonObject = response.optJSONArray("navbar").optJSONObject(0);
                            String name_user = jsonObject.optString("name");
                            String image_user = jsonObject.optString("userImage");
                            SharedHelper.putKey(MainFeedActivity.this, "myImage", "" + image_user);
                            SharedHelper.putKey(MainFeedActivity.this, "name_login", "" + name_user);
                            userName_nav.setText(name_user);
                            // The server may send the literal text null for no image; in that case
                            // both image views show the placeholder directly rather than asking
                            // Glide to load anything.
                            if (!image_user.equalsIgnoreCase("null")) {
                                // The same URL loads into both the header photo and the drawer
                                // photo, each with the shared fallback options.
                                Glide.with(getApplicationContext()).load(image_user)
                                        .apply(requestOptions).into(prof_photo);
                                Glide.with(getApplicationContext()).load(image_user)
                                        .apply(requestOptions).into(nav_profile_iv);
                            } else {
                                prof_photo.setImageResource(R.drawable.no_profile);
                                nav_profile_iv.setImageResource(R.drawable.no_profile);
                            }
                            getData();
                        }
                    }, jsonObject);
        } else {
            Toast.makeText(MainFeedActivity.this, R.string.no_internet, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Replaces whatever fragment sits in main_frame without adding a back stack entry, so back
     * presses reach onBackPressed rather than popping fragments.
     */
    private void onButtonClick(Fragment fragment) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.main_frame, fragment);
        fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        fragmentTransaction.commit();
    }

    private void feedClick() {
        // These lookups repeat onCreate's because the first call comes before onCreate assigns the
        // fields.
        contest_iv      = findViewById(R.id.main_contest_iv);
        feed_iv         = findViewById(R.id.main_feed_iv);
        feed_tv         = findViewById(R.id.main_feed_tv);
        contest_tv      = findViewById(R.id.main_contest_tv);
        header_layout   = findViewById(R.id.main_feed_rl);
        header_layout.setVisibility(View.VISIBLE);
        feed_tv.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.normal_text));
        contest_iv.setImageResource(R.drawable.contest_light);
        feed_iv.setImageResource(R.drawable.feed);
        contest_tv.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.sub_text));
        // A new FeedFragment is created on each call, so the feed does not keep the previous
        // instance's state.
        fragment = new FeedFragment();
        onButtonClick(fragment);
    }

    /**
     * Posts the access token to the notify endpoint and compares the returned count with the count
     * saved under notifyCount.
     */
    private void getData() {
        if (NoInternet.onReceive()) {
            final JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("accessToken", "" + accessToken);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            VolleyRequest.volleyStringPost(MainFeedActivity.this, ApiCall.notify,
                    new VolleyCallback() {
                        @Override
                        public void onSuccess(JSONObject response) {
                            // For example, a server count of 5 against a saved 3 shows the dot,
                            // while 5 against 5 hides it; a missing notificationCount reads as 0
                            // through optInt.
                            notifyCount = response.optInt("notificationCount");
                            seenNotifyCount = SharedHelper.getInt(MainFeedActivity.this, "notifyCount");
                            // show the dot when the server reports more notifications than were last seen
                            if (notifyCount > seenNotifyCount) {
                                red_dot.setVisibility(View.VISIBLE);
                            } else {
                                red_dot.setVisibility(View.GONE);
                            }
                        }
                    }, jsonObject);
        } else {
            // Without a connection the dot keeps its current state and only a toast is shown.
            Toast.makeText(MainFeedActivity.this, R.string.no_internet, Toast.LENGTH_SHORT).show();
        }
    }
}
