/*
 * Shows one post in full, with its image, author, likes and comments, and lets the viewer like,
 * pin, follow, report, delete or buy it. onCreate reads the post id and flags from the launching
 * Intent, wires every click handler and calls getData. getData fetches the post and fills the
 * views plus the fields that later requests reuse. The like, pin and follow toggles each keep a
 * boolean, reset from server replies, that picks the endpoint for the next tap. Buying runs
 * through a dialog built in showDialog, where a Stripe card is chosen before createCharge and then
 * linkGen run in sequence.
 */
package com.app.kolloki.activities;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.app.kolloki.EventBus.CommentEvent;
import com.app.kolloki.EventBus.DeleteEvent;
import com.app.kolloki.EventBus.LikeEvent;
import com.app.kolloki.EventBus.PinBoardPinningEvent;
import com.app.kolloki.R;
import com.app.kolloki.helper.ApiCall;
import com.app.kolloki.helper.CustomDialog;
import com.app.kolloki.helper.NoInternet;
import com.app.kolloki.helper.SharedHelper;
import com.app.kolloki.helper.Utils;
import com.app.kolloki.helper.VolleyCallback;
import com.app.kolloki.helper.VolleyRequest;
import com.app.kolloki.stripe.ExampleEphemeralKeyProvider;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.stripe.android.CustomerSession;
import com.stripe.android.PaymentConfiguration;
import com.stripe.android.model.Customer;
import com.stripe.android.model.CustomerSource;
import com.stripe.android.model.Source;
import com.stripe.android.model.SourceCardData;
import com.stripe.android.view.PaymentMethodsActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Expects the Intent extras postId (a numeric string), position, myProfile and pinType; position
 * is only passed on to CommentsActivity and echoed back in posted events.
 */
public class SinglePhotoActivity extends AppCompatActivity{

    private TextView follow_tv, user_tv, likes_tv, comments_tv, buy_et, amt_tv;
    private ImageView likes_iv, dp_iv, feedIv, pinBoard_iv;
    /**
     * feed is the image URL, description the post text shown by the info dialog, and amt the price
     * text; all three stay unset until getData succeeds.
     */
    private String feed, description, amt;
    /**
     * postFeedId and followerId come from getData's reply (the post id and the author's userId)
     * and are sent by every later request for this post.
     */
    private String accessToken, postFeedId, followerId;
    /**
     * Keeps the last Postdetails array from getData; getLikes parses into its own local instead.
     */
    private JSONArray jsonArray;
    private LinearLayout buy_ln;
    /**
     * likes and comments mirror the latest server counts; position is the Intent's list index,
     * echoed in every event this screen posts.
     */
    private int likes, comments, position;
    /**
     * True when the viewer owns the post; it hides the buy row and, with pinType 3, turns the info
     * icon into a delete bin.
     */
    private boolean myProfile;
    /**
     * Buy dialog built once by showDialog; the delete confirmation declares its own local of the
     * same name.
     */
    private Dialog dialog;
    /**
     * Stripe source id of the chosen card, or empty when no card is known; it is sent as cardId to
     * createCharge.
     */
    private String cardId;
    private TextView cardNumbTv;
    private Button proceedToPay;
    private RelativeLayout cardDetails, addCard;
    /**
     * Request code that onActivityResult matches to recognise the payment-methods result; it only
     * needs to agree with launchWithCustomer.
     */
    private final int SELECT_SOURCE = 786;
    /**
     * Each *State flag names what the next tap does. When true, the tap sends like, addPin or
     * following; when false, it sends unLike, removePin or unFollow. They start true, and getData
     * resets them from the server. like and pinned hold the raw server flags.
     */
    private boolean likeState = true, followState = true, isPinnedState = true, like = false, pinned = false;

    /**
     * Wraps the base context so Calligraphy can apply its configured fonts to the views inflated
     * by this activity.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    public void onStart() {

        // onStart runs on every return to the foreground, but the bus is only unregistered in
        // onDestroy. A second register therefore throws EventBus's already-registered exception,
        // which this catch absorbs.
        try {
            EventBus.getDefault().register(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onStart();
    }

    /**
     * Delivered on the main thread, so it may touch views directly; only events flagged as
     * commented change the count.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCommentedEvent(CommentEvent event) throws JSONException {
        if(event.isCommented()){
            updateCommentCount(event.getCommentCount());
        }
    }

    /**
     * Writes the event's count straight into the view without a refetch; the comments field keeps
     * its older value until getLikes or getData refreshes it.
     */
    private void updateCommentCount(int commentCount) throws JSONException {
        comments_tv.setText(String.valueOf(commentCount));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_single_photo);

        final RelativeLayout comments_rl = findViewById(R.id.act_single_comments_rl);
        RelativeLayout back_rl = findViewById(R.id.toolbar_back);
        final RelativeLayout likes_rl = findViewById(R.id.act_single_likes_rl);
        RelativeLayout pinBoard_rl = findViewById(R.id.act_single_photo_pinboard_rl);
        likes_iv = findViewById(R.id.act_single_likes_iv);
        ImageView prof_dp = findViewById(R.id.toolbar_pic);
        ImageView report_iv = findViewById(R.id.act_single_report);
        TextView toolbar_title = findViewById(R.id.toolbar_title);
        feedIv = findViewById(R.id.act_single_iv);
        dp_iv = findViewById(R.id.act_single_dp_iv);
        follow_tv = findViewById(R.id.act_single_follow_tv);
        user_tv = findViewById(R.id.act_single_user);
        likes_tv = findViewById(R.id.act_single_likes);
        comments_tv = findViewById(R.id.act_single_comments);
        amt_tv = findViewById(R.id.act_single_amt);
        buy_ln = findViewById(R.id.act_single_buy_ln);
        pinBoard_iv = findViewById(R.id.act_single_photo_pinboard);
        ImageView delete_iv = findViewById(R.id.act_single_delete_iv);
        buy_et = findViewById(R.id.act_single_buy_tv);

        prof_dp.setVisibility(View.VISIBLE);
        followerId = null;

        // The token is read once here and sent with every request in this class except the Pay
        // button, which rereads it.
        accessToken = SharedHelper.getKey(SinglePhotoActivity.this, "accessToken");
        toolbar_title.setText(R.string.back);

        back_rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishes and then runs the back handling, which also hides the keyboard through
                // the onBackPressed override below.
                SinglePhotoActivity.this.finish();
                SinglePhotoActivity.this.onBackPressed();
            }
        });


        // Stripe must be configured with the key before CustomerSession or PaymentMethodsActivity
        // is used in the purchase flow.
        PaymentConfiguration.init(String.valueOf(getString(R.string.stripe_key)));
        // Builds the buy dialog and assigns proceedToPay, cardDetails, addCard and cardNumbTv.
        // customerSession and onActivityResult write into those views, so this must run before
        // either of them.
        showDialog();
        buy_et.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v){
                // The dialog opens at once; customerSession then fills in either the saved card or
                // the add-card prompt when Stripe answers.
                dialog.show();
                customerSession();
            }
        });

        // Toolbar avatar options: no_profile serves both as the placeholder while loading and as
        // the error image.
        RequestOptions requestOptions= new RequestOptions()
                .error(R.drawable.no_profile)
                .placeholder(R.drawable.no_profile);

        String prof_dp_st = SharedHelper.getKey(SinglePhotoActivity.this, "myImage");
        // A stored value equal to the text null is treated as no picture, and the default avatar
        // is shown without a network load.
        if(!prof_dp_st.equalsIgnoreCase("null")){
            Glide.with(getApplicationContext())
                    .load(prof_dp_st)
                    .apply(requestOptions)
                    .into(prof_dp);
        }else{
            prof_dp.setImageResource(R.drawable.no_profile);
        }
        Intent intent = getIntent();
        if(intent != null) {
            // pinType decides which of delete, info, follow and report are shown further down. It
            // is 0 when absent, which matches no branch and leaves the layout's defaults.
            int pin = intent.getIntExtra("pinType", 0);
            position = intent.getIntExtra("position", 0);
            myProfile = intent.getBooleanExtra("myProfile", false);
            // postId must be a numeric string extra; later requests use the id from the server
            // reply (postFeedId) rather than this value.
            getData(Integer.parseInt(intent.getStringExtra("postId")));
            // The buy row is shown up front for other people's posts; getData hides it again if
            // the post is already bought or not for sale.
            if(!myProfile){
                buy_ln.setVisibility(View.VISIBLE);
            }else{
                buy_ln.setVisibility(View.GONE);
            }

            feedIv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // feed is set by getData, so this opens the full-size image only once the post
                    // has loaded.
                    Intent intent = new Intent(SinglePhotoActivity.this, FullScreenActivity.class);
                    intent.setData(Uri.parse(feed));
                    startActivity(intent);
                }
            });

            likes_rl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(NoInternet.onReceive()){
                        // The like and unlike calls don't update the UI themselves. On success,
                        // getLikes refetches the post, then sets likeState, the icon and the
                        // counts and posts the events.
                        if(likeState){
                            JSONObject jsonObject = new JSONObject();
                            try {
                                jsonObject.put("accessToken", "" + accessToken);
                                jsonObject.put("postId", "" + postFeedId);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            // Both branches send the same body; only the endpoint differs, chosen
                            // by likeState.
                            VolleyRequest.volleyStringPost(SinglePhotoActivity.this, ApiCall.like, new VolleyCallback() {
                                @Override
                                public void onSuccess(JSONObject response) {
                                    getLikes();
                                }
                            }, jsonObject);
                        }else{
                            JSONObject jsonObject = new JSONObject();
                            try {
                                jsonObject.put("accessToken", "" + accessToken);
                                jsonObject.put("postId", "" + postFeedId);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            VolleyRequest.volleyStringPost(SinglePhotoActivity.this, ApiCall.unLike, new VolleyCallback() {
                                @Override
                                public void onSuccess(JSONObject response) {
                                    getLikes();
                                }
                            }, jsonObject);
                        }
                    }else{
                        Toast.makeText(SinglePhotoActivity.this, R.string.no_internet, Toast.LENGTH_SHORT).show();
                    }
                }
            });

            comments_rl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // CommentsActivity gets the server post id and the list position; new counts
                    // come back through onCommentedEvent.
                    Intent intent = new Intent(SinglePhotoActivity.this, CommentsActivity.class);
                    intent.putExtra("postId", postFeedId);
                    intent.putExtra("position", position);
                    startActivity(intent);
                }
            });

            pinBoard_rl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(NoInternet.onReceive()){
                        // isPinnedState true means not pinned yet, so this tap adds a pin.
                        if(isPinnedState){
                            JSONObject jsonObject = new JSONObject();
                            try {
                                jsonObject.put("accessToken", "" + accessToken);
                                jsonObject.put("postId", "" + postFeedId);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            VolleyRequest.volleyStringPost(SinglePhotoActivity.this, ApiCall.addPin, new VolleyCallback() {
                                @Override
                                public void onSuccess(JSONObject response) {
                                    // user_pinned_status arrives as text. parseBoolean yields true
                                    // only for true in any case, so a missing key counts as not
                                    // pinned and lands in the error branch.
                                    boolean status = Boolean.parseBoolean(response.optString("user_pinned_status"));
                                    if(status) {
                                        pinBoard_iv.setImageResource(R.drawable.pinboard);
                                        Toast.makeText(SinglePhotoActivity.this, R.string.pinned, Toast.LENGTH_SHORT).show();
                                        isPinnedState = false;
                                        // The pin handlers always pass false as the third
                                        // argument; getLikes uses that slot for the like flag.
                                        EventBus.getDefault().post(new PinBoardPinningEvent(position, true, false));
                                    }else{
                                        // On a failed add the state stays true, so the next tap
                                        // tries addPin again.
                                        isPinnedState = true;
                                        Toast.makeText(SinglePhotoActivity.this, R.string.something_wrong, Toast.LENGTH_SHORT).show();
                                    }
                                }
                            }, jsonObject);
                        }else{
                            JSONObject jsonObject = new JSONObject();
                            try {
                                jsonObject.put("accessToken", "" + accessToken);
                                jsonObject.put("postId", "" + postFeedId);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            VolleyRequest.volleyStringPost(SinglePhotoActivity.this, ApiCall.removePin, new VolleyCallback() {
                                @Override
                                public void onSuccess(JSONObject response) {
                                    // Removal counts as done only when the server reports not
                                    // pinned; any other reply keeps the pinned state and icon.
                                    boolean status = Boolean.parseBoolean(response.optString("user_pinned_status"));
                                    if(!status) {
                                        pinBoard_iv.setImageResource(R.drawable.pinboard_light);
                                        Toast.makeText(SinglePhotoActivity.this, R.string.unpinned, Toast.LENGTH_SHORT).show();
                                        isPinnedState = true;
                                        EventBus.getDefault().post(new PinBoardPinningEvent(position, false, false));
                                    }else{
                                        isPinnedState = false;
                                        Toast.makeText(SinglePhotoActivity.this, R.string.something_wrong, Toast.LENGTH_SHORT).show();
                                    }
                                }
                            }, jsonObject);
                        }
                    }else{
                        Toast.makeText(SinglePhotoActivity.this, R.string.no_internet, Toast.LENGTH_SHORT).show();
                    }

                }
            });

            // With pinType 2, info, follow and report are shown whatever myProfile is, and the
            // info icon opens the post description.
            if(pin == 2){
                delete_iv.setVisibility(View.VISIBLE);
                delete_iv.setImageResource(R.drawable.info);
                follow_tv.setVisibility(View.VISIBLE);
                report_iv.setVisibility(View.VISIBLE);
                delete_iv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Utils.alrtDialog(SinglePhotoActivity.this, description);
                    }
                });
            }else if(pin == 3){
                // With pinType 3 and an own post, report and follow are hidden and the corner icon
                // becomes a delete bin; for someone else's post it behaves like pinType 2.
                if(myProfile){
                    report_iv.setVisibility(View.GONE);
                    follow_tv.setVisibility(View.GONE);
                    delete_iv.setVisibility(View.VISIBLE);
                    delete_iv.setImageResource(R.drawable.bin);
                    delete_iv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // This local dialog shadows the buy dialog field, so dismiss and
                            // cancel below close the confirmation, not the purchase dialog.
                            final CustomDialog dialog = new CustomDialog(SinglePhotoActivity.this);
                            dialog.setContentView(R.layout.custom_alert);
                            Window window = dialog.getWindow();
                            if (window != null) {
                                window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                                window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                                window.setGravity(Gravity.CENTER);
                            }
                            TextView custom_tv = dialog.findViewById(R.id.custom_alert_tv);
                            Button yes_btn = dialog.findViewById(R.id.custom_alert_yes);
                            Button no_btn = dialog.findViewById(R.id.custom_alert_no);
                            custom_tv.setText(getString(R.string.sure_want_to_delete));
                            yes_btn.setText(getString(R.string.yes));
                            no_btn.setText(getString(R.string.no));
                            no_btn.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialog.cancel();
                                }
                            });
                            yes_btn.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if(NoInternet.onReceive()){
                                        // The loading indicator is cleared only in onSuccess; the
                                        // confirmation stays open until the delete succeeds.
                                        Utils.showLoading(SinglePhotoActivity.this);
                                        JSONObject jsonObject = new JSONObject();
                                        try {
                                            jsonObject.put("accessToken", "" + accessToken);
                                            jsonObject.put("postId", "" + postFeedId);
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                        VolleyRequest.volleyStringPost(SinglePhotoActivity.this, ApiCall.deleteFeeds, new VolleyCallback() {
                                            @Override
                                            public void onSuccess(JSONObject response) {
                                                Utils.dismissLoading();
                                                // Passes the list position so listeners can drop the
                                                // item, then closes this screen because the post no
                                                // longer exists.
                                                EventBus.getDefault().post(new DeleteEvent(position));
                                                Toast.makeText(SinglePhotoActivity.this, R.string.post_deleted, Toast.LENGTH_SHORT).show();
                                                dialog.dismiss();
                                                finish();
                                            }
                                        }, jsonObject);
                                    }else{
                                        Toast.makeText(SinglePhotoActivity.this, R.string.no_internet, Toast.LENGTH_SHORT).show();
                                    }
                                }
                            });
                            dialog.show();
                        }
                    });
                }else{
                    // Other people's posts under pinType 3 get the same info action as pinType 2.
                    follow_tv.setVisibility(View.VISIBLE);
                    delete_iv.setVisibility(View.VISIBLE);
                    delete_iv.setImageResource(R.drawable.info);
                    report_iv.setVisibility(View.VISIBLE);
                    delete_iv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Utils.alrtDialog(SinglePhotoActivity.this, description);
                        }
                    });
                }
            }else if(pin == 4){
                // pinType 4 hides all three author controls, including for posts the viewer
                // doesn't own.
                follow_tv.setVisibility(View.GONE);
                delete_iv.setVisibility(View.GONE);
                report_iv.setVisibility(View.GONE);
            }

            // Report is wired for every pinType but can only be tapped where report_iv is visible.
            report_iv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showReport();
                }
            });

            follow_tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(NoInternet.onReceive()){
                        // followerId holds the author's userId only after getData succeeds. Until
                        // then it is null, and the string concatenation sends the text null.
                        if(followState){
                            JSONObject jsonObject = new JSONObject();
                            try {
                                jsonObject.put("accessToken", "" + accessToken);
                                jsonObject.put("followerId", "" + followerId);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            VolleyRequest.volleyStringPost(SinglePhotoActivity.this, ApiCall.following, new VolleyCallback() {
                                @Override
                                public void onSuccess(JSONObject response) {
                                    // The label and followState change only when the server
                                    // confirms the follow; any other reply leaves the button as it
                                    // was.
                                    boolean status = Boolean.parseBoolean(response.optString("userFollowingStatus"));
                                    if(status){
                                        follow_tv.setText(getString(R.string.following));
                                        followState = false;
                                    }
                                }
                            }, jsonObject);
                        }else{
                            JSONObject jsonObject = new JSONObject();
                            try {
                                jsonObject.put("accessToken", "" + accessToken);
                                jsonObject.put("followerId", "" + followerId);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            VolleyRequest.volleyStringPost(SinglePhotoActivity.this, ApiCall.unFollow, new VolleyCallback() {
                                @Override
                                public void onSuccess(JSONObject response) {
                                    boolean status = Boolean.parseBoolean(response.optString("userFollowingStatus"));
                                    // Mirrors the follow branch: the state flips back to true only
                                    // when the server reports not following.
                                    if(!status){
                                        follow_tv.setText(getString(R.string.follow));
                                        followState = true;
                                    }
                                }
                            }, jsonObject);
                        }
                    }else{
                        Toast.makeText(SinglePhotoActivity.this, R.string.no_internet, Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
    }

    /**
     * Hides the soft keyboard before leaving, as onResume and onDestroy also do.
     */
    @Override
    public void onBackPressed() {
        Utils.hideKeyboard(SinglePhotoActivity.this);
        super.onBackPressed();
    }

    @Override
    protected void onResume() {
        Utils.hideKeyboard(SinglePhotoActivity.this);
        super.onResume();
    }

    @Override
    public void onDestroy(){
        Utils.hideKeyboard(SinglePhotoActivity.this);
        // Matches the register in onStart. Unregistering here rather than in onStop keeps events
        // arriving while another activity covers this one.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Loads the post and fills every view and field the handlers depend on. The loading indicator
     * is shown before the request and dismissed first thing in onSuccess; offline, only a toast
     * appears and the fields stay unset.
     */
    private void getData(int postId){
        if(NoInternet.onReceive()){
            Utils.showLoading(SinglePhotoActivity.this);
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("accessToken", "" + accessToken);
                jsonObject.put("postId", "" + postId);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            VolleyRequest.volleyStringPost(SinglePhotoActivity.this, ApiCall.singlePhoto, new VolleyCallback() {
                @Override
                public void onSuccess(JSONObject response) {
                    Utils.dismissLoading();
                    // Only the first element of Postdetails is read; the reply is taken to hold
                    // this single post.
                    jsonArray = response.optJSONArray("Postdetails");
                    JSONObject jsonObject = jsonArray.optJSONObject(0);
                    String name = jsonObject.optString("name");
                    description = jsonObject.optString("description");
                    // Flags arrive as text, so parseBoolean turns anything other than true (in any
                    // case) into false.
                    boolean broughtStatus = Boolean.parseBoolean(jsonObject.optString("isBoughtStatus"));
                    // Counts arrive as numeric strings; for example, "12" becomes 12 and is shown
                    // in the views below.
                    likes = Integer.parseInt(jsonObject.optString("total_likes"));
                    comments = Integer.parseInt(jsonObject.optString("total_comments"));
                    feed = jsonObject.optString("linkImage");
                    String dp = jsonObject.optString("post_user_image");
                    like = Boolean.parseBoolean(jsonObject.optString("user_liked"));
                    pinned = Boolean.parseBoolean(jsonObject.optString("user_pinned"));
                    // The author's userId serves both as the follow target and as userId in the
                    // charge request.
                    followerId = jsonObject.optString("userId");
                    postFeedId = jsonObject.optString("id");
                    boolean follow = Boolean.parseBoolean(jsonObject.optString("user_follow_status"));
                    String is_buy = jsonObject.optString("is_buy");
                    amt = jsonObject.optString("amount");
                    // Sets the label and followState together, so the next tap calls the endpoint
                    // that matches what is shown.
                    if(follow){
                        follow_tv.setText(getString(R.string.following));
                        followState = false;
                    }else{
                        follow_tv.setText(getString(R.string.follow));
                        followState = true;
                    }
                    // For other people's posts, an already-bought post or is_buy equal to 0 hides
                    // the buy row; any other is_buy shows it with the price. With is_buy 1 and
                    // amount 5, the label reads the doll string followed by 5.
                    if(!myProfile){
                        if(broughtStatus){
                            buy_ln.setVisibility(View.GONE);
                        }else{
                            if(is_buy.equals(String.valueOf(0))) {
                                buy_ln.setVisibility(View.GONE);
                            }else{
                                buy_et.setVisibility(View.VISIBLE);
                                buy_ln.setVisibility(View.VISIBLE);
                                amt_tv.setText(getString(R.string.doll) + amt);
                            }
                        }
                    }
                    user_tv.setText(name);
                    likes_tv.setText(String.valueOf(likes));
                    comments_tv.setText(String.valueOf(comments));
                    // like true shows the filled icon and sets likeState false, so the next tap
                    // unlikes.
                    if(like) {
                        likes_iv.setImageResource(R.drawable.like);
                        likeState = false;
                    }
                    else {
                        likes_iv.setImageResource(R.drawable.like_2);
                        likeState = true;
                    }
                    // pinned true shows the dark pin icon and sets isPinnedState false, so the
                    // next tap removes the pin.
                    if(pinned) {
                        pinBoard_iv.setImageResource(R.drawable.pinboard);
                        isPinnedState = false;
                    }
                    else {
                        pinBoard_iv.setImageResource(R.drawable.pinboard_light);
                        isPinnedState = true;
                    }

                    // requestOptions is for the post image and requestOptions1 for the author
                    // avatar; each uses one drawable as both placeholder and error image.
                    RequestOptions requestOptions= new RequestOptions()
                            .placeholder(R.drawable.error_image)
                            .error(R.drawable.error_image);
                    RequestOptions requestOptions1= new RequestOptions()
                            .error(R.drawable.no_profile)
                            .placeholder(R.drawable.no_profile);

                    // optString returns the text null for a JSON null value, so that string means
                    // no image rather than a URL.
                    if(feed.equalsIgnoreCase("null")){
                        feedIv.setImageResource(R.drawable.error_image);
                    }else{
                        Glide.with(getApplicationContext())
                                .load(feed)
                                .listener(new RequestListener<Drawable>() {
                                    @Override
                                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                        // Returning false lets Glide carry on with its own failure
                                        // handling, so the error drawable from the options applies
                                        // as well as this explicit set.
                                        feedIv.setImageResource(R.drawable.error_image);
                                        return false;
                                    }

                                    @Override
                                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                        // Returning false lets Glide place the loaded drawable
                                        // into the view as usual.
                                        return false;
                                    }
                                })
                                .apply(requestOptions)
                                .into(feedIv);
                    }
                    // The same null-text check as the post image, here falling back to the default
                    // avatar.
                    if (dp.equalsIgnoreCase("null")) {
                        dp_iv.setImageResource(R.drawable.no_profile);
                    } else {
                        Glide.with(getApplicationContext())
                                .load(dp)
                                .apply(requestOptions1)
                                .listener(new RequestListener<Drawable>() {
                                    @Override
                                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                        dp_iv.setImageResource(R.drawable.no_profile);
                                        return false;
                                    }
                                    @Override
                                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                        return false;
                                    }
                                })
                                .into(dp_iv);
                    }
                    
                }
            },jsonObject);
        }else{
            Toast.makeText(SinglePhotoActivity.this, R.string.no_internet, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Asks for confirmation before reporting. With setCancelable and setCanceledOnTouchOutside
     * both false, only the two buttons close it.
     */
    private void showReport() {
        final CustomDialog dialog = new CustomDialog(SinglePhotoActivity.this);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(R.layout.custom_alert);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            window.setGravity(Gravity.CENTER);
        }
        TextView message = dialog.findViewById(R.id.custom_alert_tv);
        Button yesBtn = dialog.findViewById(R.id.custom_alert_yes);
        Button no_btn = dialog.findViewById(R.id.custom_alert_no);
        message.setText(getString(R.string.report_post));
        yesBtn.setText(getString(R.string.ok));
        no_btn.setText(getString(R.string.cancel));

        yesBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(NoInternet.onReceive()){
                    Utils.showLoading(SinglePhotoActivity.this);
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("accessToken", "" + accessToken);
                        jsonObject.put("postId", "" + postFeedId);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    VolleyRequest.volleyStringPost(SinglePhotoActivity.this, ApiCall.report, new VolleyCallback() {
                        @Override
                        public void onSuccess(JSONObject response) {
                            Utils.dismissLoading();
                            dialog.dismiss();
                            // The screen finishes right after a successful report; the toast is
                            // raised after finish and still appears.
                            finish();
                            Toast.makeText(SinglePhotoActivity.this, R.string.reported, Toast.LENGTH_SHORT).show();
                        }
                    }, jsonObject);
                }else{
                    // Offline, this dialog closes, unlike the delete confirmation, which stays
                    // open.
                    dialog.dismiss();
                    Toast.makeText(SinglePhotoActivity.this, R.string.no_internet, Toast.LENGTH_SHORT).show();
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
     * Refetches the whole post after a like or unlike and keeps only the like and comment fields,
     * so the shown counts match the server. It then posts a LikeEvent and a PinBoardPinningEvent
     * whose second argument is true and whose third is the like flag. For example, a liked post at
     * position 3 posts LikeEvent(3, true) and PinBoardPinningEvent(3, true, true).
     */
    private void getLikes(){
        if(NoInternet.onReceive()){
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("accessToken", "" + accessToken);
                jsonObject.put("postId", "" + postFeedId);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            VolleyRequest.volleyStringPost(SinglePhotoActivity.this, ApiCall.singlePhoto, new VolleyCallback() {
                @Override
                public void onSuccess(JSONObject response) {
                    // Parsed into a local, so the jsonArray field from getData is left as it was.
                    JSONArray jsonArray = response.optJSONArray("Postdetails");
                    JSONObject jsonObject = jsonArray.optJSONObject(0);
                    likes = Integer.parseInt(jsonObject.optString("total_likes"));
                    like = Boolean.parseBoolean(jsonObject.optString("user_liked"));
                    comments = Integer.parseInt(jsonObject.optString("total_comments"));
                    likes_tv.setText(String.valueOf(likes));
                    comments_tv.setText(String.valueOf(comments));
                    if(like) {
                        likes_iv.setImageResource(R.drawable.like);
                        likeState = false;
                        EventBus.getDefault().post(new LikeEvent(position, true));
                        EventBus.getDefault().post(new PinBoardPinningEvent(position, true, true));
                    }else {
                        likes_iv.setImageResource(R.drawable.like_2);
                        likeState = true;
                        EventBus.getDefault().post(new LikeEvent(position, false));
                        EventBus.getDefault().post(new PinBoardPinningEvent(position, true, false));
                    }
                }
            },jsonObject);
        }else{
            Toast.makeText(SinglePhotoActivity.this, R.string.no_internet, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Opens a Stripe customer session and shows the customer's default card, if any, in the buy
     * dialog. initCustomerSession runs on every buy tap, then retrieveCurrentCustomer reports back
     * asynchronously.
     */
    private void customerSession() {
        if(!NoInternet.onReceive()) {
            Toast.makeText(SinglePhotoActivity.this, R.string.no_internet, Toast.LENGTH_SHORT).show();
        }else{
            Utils.showLoading(SinglePhotoActivity.this);
            CustomerSession.initCustomerSession(new ExampleEphemeralKeyProvider(new ExampleEphemeralKeyProvider.ProgressListener() {
                @Override
                public void onStringResponse(String string) {}
            }));
            CustomerSession.getInstance().retrieveCurrentCustomer(new CustomerSession.CustomerRetrievalListener() {
                @Override
                public void onCustomerRetrieved(
                        @NonNull Customer customer) {
                    Utils.dismissLoading();
                    // getDefaultSource gives an id that getSourceById resolves to the saved
                    // source; with no default, customerSource is null and the add-card layout is
                    // shown.
                    CustomerSource customerSource = customer.getSourceById(customer.getDefaultSource());
                    if(customerSource != null){
                        Source source = customerSource.asSource();
                        SourceCardData sourceCardData = null;
                        if (source != null) {
                            // The type model is cast to card data, taking the default source to be
                            // a card.
                            sourceCardData = (SourceCardData) source.getSourceTypeModel();
                        }
                        // With a card known, the dialog shows it, keeps its id for the charge and
                        // enables Pay; otherwise cardId is cleared and the add-card prompt is
                        // shown.
                        if(sourceCardData != null){
                            cardDetails.setVisibility(View.VISIBLE);
                            addCard.setVisibility(View.GONE);
                            cardId = source.getId();
                            cardNumbTv.setText(buildCardString(sourceCardData));
                            proceedToPay.setClickable(true);
                        }else{
                            cardDetails.setVisibility(View.GONE);
                            addCard.setVisibility(View.VISIBLE);
                            cardId = "";
                            cardNumbTv.setText("");
                            proceedToPay.setClickable(false);
                        }
                    }else{
                        cardDetails.setVisibility(View.GONE);
                        addCard.setVisibility(View.VISIBLE);
                        cardId = "";
                        cardNumbTv.setText("");
                        proceedToPay.setClickable(false);
                    }
                }

                @Override
                public void onError(
                        int httpCode,
                        @Nullable String errorMessage
                ) {
                }
            });
        }

    }

    /**
     * Both add card and change card open Stripe's payment-methods screen; the choice comes back
     * through onActivityResult under SELECT_SOURCE.
     */
    private void launchWithCustomer() {
        if (!NoInternet.onReceive()) {
            Toast.makeText(SinglePhotoActivity.this, R.string.no_internet, Toast.LENGTH_SHORT).show();
        } else {
            Intent payIntent = PaymentMethodsActivity.newIntent(SinglePhotoActivity.this);
            startActivityForResult(payIntent, SELECT_SOURCE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a confirmed choice from the payment-methods screen is handled; a cancel or another
        // request code leaves the dialog unchanged.
        if (requestCode == SELECT_SOURCE && resultCode == RESULT_OK) {
            // The chosen source arrives as JSON text under selected_payment and is rebuilt with
            // Source.fromString; a null result is ignored.
            String selectedSource =
                    data.getStringExtra("selected_payment");
            Source source = Source.fromString(selectedSource);
            if (source != null) {
                // Only card sources update the dialog; other source types leave the previously
                // chosen card in place.
                if ("card".equals(source.getType())) {
                    SourceCardData sourceCardData = (SourceCardData) source.getSourceTypeModel();
                    if(sourceCardData != null){
                        cardDetails.setVisibility(View.VISIBLE);
                        addCard.setVisibility(View.GONE);
                        cardId = source.getId();
                        cardNumbTv.setText(buildCardString(sourceCardData));
                        proceedToPay.setClickable(true);
                    }else{
                        cardId = "";
                        cardNumbTv.setText("");
                        cardDetails.setVisibility(View.GONE);
                        addCard.setVisibility(View.VISIBLE);
                        proceedToPay.setClickable(false);
                    }
                }
            }
        }
    }

    /**
     * Builds the purchase dialog once and stores its views in fields so customerSession and
     * onActivityResult can update them; the window is full width, centred and has a transparent
     * background.
     */
    private void showDialog() {
        dialog = new CustomDialog(SinglePhotoActivity.this);
        dialog.setContentView(R.layout.dialog_buy);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            window.setGravity(Gravity.CENTER);
        }

        proceedToPay = dialog.findViewById(R.id.dialog_buy_pay);
        cardDetails = dialog.findViewById(R.id.dialog_buy_card_details_ln);
        addCard = dialog.findViewById(R.id.dialog_buy_add_card_ln);
        TextView addCardTv = dialog.findViewById(R.id.dialog_buy_add_card_tv);
        TextView changeCardTv = dialog.findViewById(R.id.dialog_buy_change_card_tv);
        cardNumbTv = dialog.findViewById(R.id.dialog_buy_card_no_tv);

        addCardTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                launchWithCustomer();
            }
        });

        changeCardTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                launchWithCustomer();
            }
        });

        // Pay sends the charge with the price from getData, the chosen cardId, the post id and the
        // author's userId. Only a charge whose status is succeeded, in any case, moves on to
        // linkGen. Any other status closes the dialog with a failure toast.
        proceedToPay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (NoInternet.onReceive()) {
                    Utils.showLoading(SinglePhotoActivity.this);
                    JSONObject jsonObject = new JSONObject();
                    try {
                        // The token is reread from SharedHelper here instead of using the
                        // accessToken field.
                        jsonObject.put("accessToken", "" + SharedHelper.getKey(SinglePhotoActivity.this, "accessToken"));
                        jsonObject.put("imageAmount", "" + amt);
                        jsonObject.put("postId", "" + postFeedId);
                        jsonObject.put("cardId", "" + cardId);
                        jsonObject.put("userId", "" + followerId);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    VolleyRequest.volleyStringPost(SinglePhotoActivity.this, ApiCall.createCharge, new VolleyCallback() {
                        @Override
                        public void onSuccess(JSONObject response) {
                            // The reply nests the Stripe charge under charge, and its status
                            // string decides success.
                            JSONObject chargeObj = response.optJSONObject("charge");
                            String status = chargeObj.optString("status");
                            if (status.equalsIgnoreCase("succeeded")) {
                                linkGen();
                            } else {
                                Toast.makeText(SinglePhotoActivity.this, R.string.transaction_failed, Toast.LENGTH_SHORT).show();
                                dialog.dismiss();
                            }
                        }
                    }, jsonObject);
                } else {
                    Toast.makeText(SinglePhotoActivity.this, R.string.no_internet, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Second step of a purchase, run only after a succeeded charge. It calls linkGen for the post,
     * then clears the loading indicator started by Pay, closes the buy dialog and finishes the
     * screen.
     */
    private void linkGen(){
        if(NoInternet.onReceive()){
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("accessToken", "" + accessToken);
                jsonObject.put("postId", "" + postFeedId);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            VolleyRequest.volleyStringPost(SinglePhotoActivity.this, ApiCall.linkGen, new VolleyCallback() {
                @Override
                public void onSuccess(JSONObject response) {
                    Utils.dismissLoading();
                    Toast.makeText(SinglePhotoActivity.this, R.string.transaction_successful, Toast.LENGTH_LONG).show();
                    dialog.dismiss();
                    finish();
                }
            }, jsonObject);
        }else{
            Toast.makeText(SinglePhotoActivity.this, R.string.no_internet, Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * Builds the card label from the brand, a resource string and the last four digits. For
     * example, brand Visa and last4 1234 give Visa, then the visa_ending text, then 1234,
     * separated by single spaces.
     */
    private String buildCardString(@NonNull SourceCardData data) {
        return data.getBrand() + " " + getString(R.string.visa_ending) + " " + data.getLast4();
    }
}
