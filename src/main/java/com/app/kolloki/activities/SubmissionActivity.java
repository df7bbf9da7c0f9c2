/*
 * Shows a contest's participants, loaded page by page from the showParticipated endpoint, or a
 * single winner entry when the server reports one. onCreate reads the access token and profile
 * picture URL from SharedHelper, takes the contest id from the launching intent and makes the
 * first getData call behind a loading indicator. getData posts the token, page and contest id, and
 * its callback either shows the empty message, builds the list around the winner, or passes the
 * page's participants to loadData. loadData builds the adapter and scroll listener on the first
 * page and appends later pages to mainJSONArray, which every adapter instance reads from.
 */
package com.app.kolloki.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.app.kolloki.R;
import com.app.kolloki.helper.ApiCall;
import com.app.kolloki.adapter.SubmissionActRecycler;
import com.app.kolloki.helper.EndlessRecyclerOnScrollListener;
import com.app.kolloki.helper.NoInternet;
import com.app.kolloki.helper.SharedHelper;
import com.app.kolloki.helper.Utils;
import com.app.kolloki.helper.VolleyCallback;
import com.app.kolloki.helper.VolleyRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import de.hdodenhof.circleimageview.CircleImageView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class SubmissionActivity extends AppCompatActivity {

    private String accessToken,contestId;
    private SubmissionActRecycler submissionActRecycler;
    private RecyclerView recyclerView;
    private TextView no_participants;
    /**
     * currentPage is the page sent in the next request, totalPage comes from the server's
     * pageCount, and appInit switches loadData from first-page setup (0) to appending (1).
     */
    private int currentPage,totalPage,appInit;
    /**
     * Accumulates every row received so far; the adapter is built on this same array, so appending
     * to it and notifying the adapter is enough to show new rows.
     */
    private JSONArray mainJSONArray;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_submission);

        CircleImageView circleImageView = findViewById(R.id.toolbar_pic);
        TextView tool_title = findViewById(R.id.toolbar_title);
        no_participants = findViewById(R.id.no_participants);
        recyclerView = findViewById(R.id.act_sub_rc);
        mainJSONArray = new JSONArray();

        circleImageView.setVisibility(View.VISIBLE);
        tool_title.setText(getString(R.string.back));

        accessToken = SharedHelper.getKey(this, "accessToken");
        currentPage = 1;
        totalPage = 1;
        appInit = 0;

        String profUrl = SharedHelper.getKey(this, "myImage");
        // The stored value is compared with the literal text "null", so the placeholder is used
        // when the saved image key holds that string.
        if (profUrl.equalsIgnoreCase("null")) {
            circleImageView.setImageResource(R.drawable.no_profile);
        } else {
            RequestOptions requestOptions = new RequestOptions()
                    .error(R.drawable.no_profile)
                    .placeholder(R.drawable.no_profile);

            if (profUrl.equalsIgnoreCase("null")) {
                circleImageView.setImageResource(R.drawable.no_profile);
            } else {
                Glide.with(getApplicationContext())
                        .load(profUrl)
                        .apply(requestOptions)
                        .into(circleImageView);
            }
        }

        Intent intent = getIntent();
        // The contest id and the first request come only from the launching intent; without one
        // the list stays empty and no loading indicator is shown.
        if (intent!=null){
            contestId = intent.getStringExtra("contestId");
            Utils.showLoading(this);
            getData();
        }

        RelativeLayout back_rl = findViewById(R.id.toolbar_back);
        back_rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

    }

    private void getData() {

        if (NoInternet.onReceive()) {
            JSONObject jsonObject = new JSONObject();
            try {
                // Each value is concatenated onto an empty string, so a null field is sent as the
                // text "null" rather than left out.
                jsonObject.put("accessToken", "" + accessToken);
                jsonObject.put("page",""+ currentPage);
                jsonObject.put("contestId", ""+contestId);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            VolleyRequest.volleyStringPost(this, ApiCall.showParticipated, new VolleyCallback() {
                @Override
                public void onSuccess(JSONObject response) {

                    Utils.dismissLoading();
                    // Boolean.parseBoolean is true only for "true" in any case; a missing key
                    // gives an empty string and therefore false, which shows the no-participants
                    // message.
                    boolean partStatus = Boolean.parseBoolean(response.optString("part"));

                    if (partStatus){
                        no_participants.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.VISIBLE);

                        boolean winnerStatus = Boolean.parseBoolean(response.optString("winnerStatus"));

                        if (winnerStatus){

                            JSONArray jsonArray = response.optJSONArray("winner");
                            // Only the first element of the winner array is shown, and the adapter
                            // gets false for its button flag.
                            JSONObject jsonObject = jsonArray.optJSONObject(0);
                            mainJSONArray.put(jsonObject);

                            submissionActRecycler = new SubmissionActRecycler(SubmissionActivity.this,mainJSONArray,false);
                            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(SubmissionActivity.this);
                            recyclerView.setLayoutManager(linearLayoutManager);
                            recyclerView.setAdapter(submissionActRecycler);


                        }else{
                            JSONArray jsonA = response.optJSONArray("Participants");
                            // The page count sets how far the scroll listener keeps requesting; a
                            // missing or non-numeric pageCount makes parseInt throw a
                            // NumberFormatException.
                            totalPage = Integer.parseInt(response.optString("pageCount"));
                            boolean endedStatus = Boolean.parseBoolean(response.optString("endedStatus"));

                            // Whether the contest has ended is passed to the adapter as its button
                            // flag.
                            if (endedStatus){
                                loadData(jsonA,true);
                            }else{
                                loadData(jsonA,false);
                            }

                        }

                    }else{
                        recyclerView.setVisibility(View.GONE);
                        no_participants.setVisibility(View.VISIBLE);
                    }

                }
            }, jsonObject);

        } else {

            Utils.dismissLoading();
            Toast.makeText(this, R.string.no_internet, Toast.LENGTH_SHORT).show();
        }

    }


    private void loadData(final JSONArray jsonA, final boolean button) {

        if (NoInternet.onReceive()) {

            // On the first page the adapter, layout manager and scroll listener are created once;
            // later pages only append rows.
            if(appInit == 0) {

                for(int i=0; i<jsonA.length(); i++) {
                    JSONObject jsonObject = jsonA.optJSONObject(i);
                    mainJSONArray.put(jsonObject);
                }

                appInit = 1;
                submissionActRecycler = new SubmissionActRecycler(SubmissionActivity.this,mainJSONArray,button);
                LinearLayoutManager linearLayoutManager = new LinearLayoutManager(SubmissionActivity.this);

                recyclerView.setLayoutManager(linearLayoutManager);
                recyclerView.setAdapter(submissionActRecycler);

                // The listener's own current_page argument is ignored; paging uses currentPage and
                // totalPage, so with totalPage 3 it requests pages 2 and 3 and then stops.
                recyclerView.setOnScrollListener(new EndlessRecyclerOnScrollListener(linearLayoutManager) {
                    @Override
                    public void onLoadMore(int current_page) {

                        if (currentPage < totalPage) {

                            currentPage++;
                            getData();
                        }
                    }
                });
            }
            else{
                // start is taken before appending so only the new rows are announced: with 10 rows
                // held and 10 received, rows 10 to 19 are inserted.
                int start = mainJSONArray.length();
                if(jsonA != null) {
                    if(jsonA.length() > 0) {
                        //this code for my pagination
                        for(int i=0; i<jsonA.length(); i++){
                            JSONObject jsonObject = jsonA.optJSONObject(i);
                            mainJSONArray.put(jsonObject);
                        }
                    }
                }
                // The button flag passed on later pages is not applied here; the adapter keeps the
                // value it was created with.
                submissionActRecycler.notifyItemRangeInserted(start, mainJSONArray.length() - start);
            }

        }else{
            Toast.makeText(SubmissionActivity.this, R.string.no_internet, Toast.LENGTH_SHORT).show();
        }

    }

}
