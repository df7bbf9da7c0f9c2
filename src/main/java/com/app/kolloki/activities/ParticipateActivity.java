/*
 * Shows one contest's details and lets the user enter it with an uploaded photo. Contest title,
 * description, end time and the profile image come from SharedHelper, and the photo URL comes from
 * the launching intent's "post_url" extra. The confirm button sends accessToken, contestId and
 * postImage to the participate endpoint, then closes the screen on any of the three recognised
 * "success" values. Without a URL it only asks for a photo. The upload icon starts UploadActivity
 * with startActivity and finishes this one, so no result ever comes back to this instance.
 */
package com.app.kolloki.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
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
import com.bumptech.glide.request.RequestOptions;

import de.hdodenhof.circleimageview.CircleImageView;

import org.json.JSONException;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class ParticipateActivity extends AppCompatActivity {

    /**
     * url stays null unless the launching intent carries "post_url", and the confirm handler
     * checks for that; accessToken and contestId are read once in onCreate and reused when the
     * request body is built.
     */
    private String url, accessToken, contestId;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Calligraphy wraps the base context before any view is inflated, so its font handling
        // applies to this screen's layout.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_participate);
        CircleImageView partUpload = (CircleImageView) findViewById(R.id.act_participate_upload);
        CircleImageView toolbarPic = (CircleImageView) findViewById(R.id.toolbar_pic);
        RelativeLayout back_rl = (RelativeLayout) findViewById(R.id.toolbar_back);
        TextView tool_title = (TextView) findViewById(R.id.toolbar_title);
        Button confirm_btn = (Button) findViewById(R.id.act_participate_btn);
        TextView title_tv = (TextView) findViewById(R.id.act_participate_title);
        TextView description_tv = (TextView) findViewById(R.id.act_participate_description);
        TextView dateTime_tv = (TextView) findViewById(R.id.act_participate_date_time);

        toolbarPic.setVisibility(View.VISIBLE);
        tool_title.setText(getString(R.string.back));

        accessToken = SharedHelper.getKey(this, "accessToken");

        String profUrl = SharedHelper.getKey(this, "myImage");

        // A stored value of the literal text "null" means there is no profile picture, so the
        // default drawable is set directly and Glide is not called.
        if (profUrl.equalsIgnoreCase("null"))
            toolbarPic.setImageResource(R.drawable.no_profile);
        else {
            // Glide shows no_profile while the image loads and again if the load fails.
            RequestOptions requestOptions = new RequestOptions()
                    .error(R.drawable.no_profile)
                    .placeholder(R.drawable.no_profile);
            if (profUrl.equalsIgnoreCase("null"))
                toolbarPic.setImageResource(R.drawable.no_profile);
            else
                Glide.with(getApplicationContext())
                        .load(profUrl)
                        .apply(requestOptions)
                        .into(toolbarPic);
        }

        Intent intent = getIntent();
        // With no intent or no extra, url stays null, which the confirm button treats as no photo
        // chosen.
        if (intent != null)
            url = intent.getStringExtra("post_url");

        contestId = SharedHelper.getKey(this, "contestId");

        String title = SharedHelper.getKey(this, "title");
        String description = SharedHelper.getKey(this, "description");
        String dateTime = SharedHelper.getKey(this, "endDateTime");

        // Local date/time string: date in the first 10 characters, HH:mm at 11..16
        String formattedDate = Utils.utctodate(dateTime);
        // For a value shaped like yyyy-MM-dd HH:mm..., substring(0, 10) takes the date and
        // substring(11, 16) takes HH:mm, skipping the separator at index 10; a string shorter than
        // 16 characters throws here.
        String date = formattedDate.substring(0, 10);
        String time = formattedDate.substring(11, 16);

        title_tv.setText(title);
        description_tv.setText(description);
        // Displays as "<date> at <HH:mm> hrs".
        dateTime_tv.setText(date + " " + "at" + " " + time + " " + "hrs");

        back_rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        partUpload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ParticipateActivity.this, UploadActivity.class);
                // Passes position 3 as an extra; finishing right after means the upload screen
                // replaces this one on the back stack.
                intent.putExtra("position", 3);
                startActivity(intent);
                finish();
            }
        });

        confirm_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (url == null) {
                    Toast.makeText(ParticipateActivity.this, R.string.upload_photo, Toast.LENGTH_SHORT).show();
                } else {
                    // The connectivity check runs before the body is built; when offline only a
                    // toast is shown.
                    if (NoInternet.onReceive()) {
                        JSONObject jsonObject = new JSONObject();
                        try {
                            // Concatenating with "" turns a null field into the text "null"
                            // instead of dropping the key, so all three keys are always present.
                            jsonObject.put("accessToken", "" + accessToken);
                            jsonObject.put("contestId", "" + contestId);
                            jsonObject.put("postImage", "" + url);
                        } catch (JSONException e) {
                            // If a put fails, the request is still sent with whichever keys were
                            // already added.
                            e.printStackTrace();
                        }
                        VolleyRequest.volleyStringPost(ParticipateActivity.this, ApiCall.participate,
                                new VolleyCallback() {
                                    @Override
                                    public void onSuccess(JSONObject response) {

                                        // optString returns an empty string when the key is
                                        // missing; that matches none of the branches below, so the
                                        // screen stays open with no message.
                                        String success = response.optString("success");

                                        if (success.equalsIgnoreCase("true")) {
                                            Toast.makeText(ParticipateActivity.this, R.string.participated, Toast.LENGTH_LONG).show();
                                            finish();
                                        } else if (success.equalsIgnoreCase("null")) {
                                            Toast.makeText(ParticipateActivity.this, R.string.already_participated, Toast.LENGTH_SHORT).show();
                                            finish();
                                        } else if (success.equalsIgnoreCase("false")) {
                                            Toast.makeText(ParticipateActivity.this, R.string.cannot_participated, Toast.LENGTH_SHORT).show();
                                            finish();
                                        }
                                    }
                                }, jsonObject);
                    } else {
                        Toast.makeText(ParticipateActivity.this, R.string.no_internet, Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }
}
