/*
 * Shows the signed-in user's picture and name from stored values, a tabbed pager of statistics and
 * two totals fetched from the server. onCreate reads the stored access token before calling
 * getData(). getData() posts the token and fills the amount and visitor count from the response.
 */
package com.app.kolloki.activities;

import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.app.kolloki.R;
import com.app.kolloki.helper.ApiCall;
import com.app.kolloki.adapter.MyStatsPageAdapter;
import com.app.kolloki.helper.NoInternet;
import com.app.kolloki.helper.SharedHelper;
import com.app.kolloki.helper.Utils;
import com.app.kolloki.helper.VolleyCallback;
import com.app.kolloki.helper.VolleyRequest;
import com.bumptech.glide.Glide;

import de.hdodenhof.circleimageview.CircleImageView;

import org.json.JSONException;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class StatisticsActivity extends AppCompatActivity {

    private String accessToken;
    private TextView total_amt, view_count;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_statistics);

        RelativeLayout back_rl = findViewById(R.id.toolbar_back);
        TextView tool_title = findViewById(R.id.toolbar_title);
        View tool_view = findViewById(R.id.toolbar_view);
        TextView userName = findViewById(R.id.act_edit_user_tv);
        LinearLayout count_ln = findViewById(R.id.edit_profile_count);
        // The count row from the shared profile header layout is hidden on this screen.
        count_ln.setVisibility(View.GONE);
        total_amt = findViewById(R.id.act_stats_total_amt);
        view_count = findViewById(R.id.act_stats_profile_visit);

        CircleImageView prof_photo = findViewById(R.id.act_edit_pic_iv);

        tool_title.setText(getString(R.string.statistics).toUpperCase());
        tool_view.setVisibility(View.GONE);

        String profUrl = SharedHelper.getKey(StatisticsActivity.this, "myImage");
        userName.setText(SharedHelper.getKey(StatisticsActivity.this, "name_login"));

        // The stored image value is compared with the text "null", not a Java null, to decide on
        // the placeholder picture.
        if (profUrl.equalsIgnoreCase("null")) {
            prof_photo.setImageResource(R.drawable.no_profile);
        } else {
            Glide.with(StatisticsActivity.this).load(profUrl).into(prof_photo);
        }

        back_rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        ViewPager stats_vp = findViewById(R.id.stats_vp);
        TabLayout tabLayout = findViewById(R.id.stats_tb);

        MyStatsPageAdapter adapter = new MyStatsPageAdapter(getSupportFragmentManager());
        stats_vp.setAdapter(adapter);
        tabLayout.setupWithViewPager(stats_vp);

        // This runs after setupWithViewPager so it can restyle the tabs that call created.
        Utils.customTabText(tabLayout, this);

        // The token must be read before getData(), which sends it.
        accessToken = SharedHelper.getKey(StatisticsActivity.this, "accessToken");

        getData();

    }

    private void getData() {
        if (NoInternet.onReceive()) {
            // The loading dialog is shown only when a connection is available, and the success
            // callback dismisses it.
            Utils.showLoading(StatisticsActivity.this);
            JSONObject requestObject = new JSONObject();
            try {
                // Concatenating with "" turns the value into a String, so a null token would be
                // sent as the text "null".
                requestObject.put("accessToken", "" + accessToken);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            VolleyRequest.volleyStringPost(StatisticsActivity.this, ApiCall.userVisitedDetails, new VolleyCallback() {
                @Override
                public void onSuccess(JSONObject response) {
                    Utils.dismissLoading();
                    // The amount arrives as text; the "null" text means no total and shows "0".
                    if (!response.optString("totalAmount").equalsIgnoreCase("null")) {
                        // Integer division by 100 drops the remainder, so "1299" becomes 12 and
                        // displays "$12".
                        int amount = Integer.parseInt(response.optString("totalAmount"))/100;
                        total_amt.setText("$"+ amount);
                    } else {
                        total_amt.setText("0");
                    }
                    // The visitor count is shown exactly as the server sends it, without parsing.
                    view_count.setText(response.optString("visitor_count"));
                }
            }, requestObject);

        } else {
            // Without a connection, no request is made and both totals keep their layout values.
            Toast.makeText(this, R.string.no_internet, Toast.LENGTH_SHORT).show();
        }
    }

}
