/*
 * Shows the winner of a contest whose id arrives as the "contestId" string extra. The toolbar
 * avatar is loaded from the stored "myImage" value. The screen then posts the stored access token
 * and the contest id to the showWinner endpoint. A non-empty "message" in the reply replaces the
 * scroll content with that text. Otherwise the first entry of the "winner" array supplies the
 * name, profile image and post image.
 */
package com.app.kolloki.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.app.kolloki.R;
import com.app.kolloki.helper.ApiCall;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class WinnerActivity extends AppCompatActivity {

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_winner);
        RelativeLayout back_rl = findViewById(R.id.toolbar_back);
        TextView tool_title = findViewById(R.id.toolbar_title);
        final ScrollView scrollView = findViewById(R.id.act_winner_scroll);
        final ImageView winner_photo = findViewById(R.id.act_winner_iv);
        final TextView user_name = findViewById(R.id.act_winner_user_name);
        final TextView not_decided = findViewById(R.id.act_winner_not_decided);
        CircleImageView prof_photo = findViewById(R.id.toolbar_pic);
        prof_photo.setVisibility(View.VISIBLE);
        tool_title.setText(getString(R.string.back));
        final CircleImageView user_photo = findViewById(R.id.act_winner_prof_photo);
        final String accessToken = SharedHelper.getKey(this, "accessToken");
        String profUrl = SharedHelper.getKey(this, "myImage");

        // A stored value of the text "null" selects the bundled no_profile image without calling
        // Glide.
        if (profUrl.equalsIgnoreCase("null")) {
            prof_photo.setImageResource(R.drawable.no_profile);
        } else {
            RequestOptions requestOptions1 = new RequestOptions().error(R.drawable.no_profile).placeholder(R.drawable.no_profile);
            if (profUrl.equalsIgnoreCase("null")) {
                prof_photo.setImageResource(R.drawable.no_profile);
            } else {
                // Glide shows no_profile while loading and again if the URL fails to load. The
                // application context is used so the load is not tied to this activity's
                // lifecycle.
                Glide.with(getApplicationContext()).load(profUrl).apply(requestOptions1).into(prof_photo);
            }
        }

        back_rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        Intent intent = getIntent();
        if (intent != null) {
            // The extra must be a decimal integer string, or parseInt throws. It is parsed here
            // and sent back as a string, so an extra of "42" is posted as "42".
            int contestId = Integer.parseInt(intent.getStringExtra("contestId"));
            if (NoInternet.onReceive()) {
                // The indicator is dismissed first thing in the response callback.
                Utils.showLoading(this);
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("accessToken", "" + accessToken);
                    jsonObject.put("contestId", "" + contestId);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                VolleyRequest.volleyStringPost(this, ApiCall.showWinner, new VolleyCallback() {
                    @Override
                    public void onSuccess(JSONObject response) {
                        Utils.dismissLoading();
                        // The array is read before the message check but is only used when no
                        // message is present.
                        JSONArray jsonArray = response.optJSONArray("winner");
                        String message = response.optString("message");
                        // a message means no winner has been decided yet
                        if (message.length() > 0) {
                            scrollView.setVisibility(View.GONE);
                            not_decided.setVisibility(View.VISIBLE);
                            not_decided.setText(message);
                        } else {
                            scrollView.setVisibility(View.VISIBLE);
                            not_decided.setVisibility(View.GONE);
                            // Only the first entry of the array is shown, even if the server
                            // returns more than one winner.
                            JSONObject jsonObject1 = jsonArray.optJSONObject(0);
                            String name = jsonObject1.optString("name");
                            String userImage = jsonObject1.optString("userImage");
                            String postImage = jsonObject1.optString("postImage");
                            user_name.setText(name);
                            // Post images fall back to error_image and profile images fall back to
                            // no_profile, both while loading and on failure.
                            RequestOptions requestOptions = new RequestOptions().placeholder(R.drawable.error_image).error(R.drawable.error_image);
                            RequestOptions requestOptions1 = new RequestOptions().error(R.drawable.no_profile).placeholder(R.drawable.no_profile);
                            // As with the toolbar avatar, the text "null" means no image, so the
                            // bundled drawable is set directly.
                            if (userImage.equalsIgnoreCase("null")) {
                                user_photo.setImageResource(R.drawable.no_profile);
                            } else {
                                Glide.with(getApplicationContext()).load(userImage).apply(requestOptions1).into(user_photo);
                            }
                            if (postImage.equalsIgnoreCase("null")) {
                                winner_photo.setImageResource(R.drawable.error_image);
                            } else {
                                // On failure the listener sets error_image itself and returns
                                // false, which lets Glide go on with its normal error handling.
                                // Returning false from onResourceReady likewise lets Glide place
                                // the loaded image into the view.
                                Glide.with(getApplicationContext()).load(postImage).listener(new RequestListener<Drawable>() {
                                    @Override
                                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                        winner_photo.setImageResource(R.drawable.error_image);
                                        return false;
                                    }

                                    @Override
                                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                        return false;
                                    }
                                }).apply(requestOptions).into(winner_photo);
                            }
                        }
                    }
                }, jsonObject);
            } else {
                // Without a connection no request is sent and only the no_internet toast is shown.
                Toast.makeText(this, R.string.no_internet, Toast.LENGTH_SHORT).show();
            }
        }
    }
}
