/*
 * Lists the user's pinned posts in a two-column grid, one page at a time. getData posts
 * accessToken and currentPage to the showPin endpoint. The first successful response fills
 * mainJSONArray, builds the adapter on it and attaches an endless-scroll listener, which raises
 * currentPage and calls getData again until totalPage is reached. Later responses append to the
 * same array and notify the inserted range. EventBus events edit entries of mainJSONArray by
 * position (likes, comment counts, unpinning) and notify the adapter at that position, so event
 * positions must match array indices.
 */
package com.app.kolloki.activities;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.app.kolloki.EventBus.CommentEvent;
import com.app.kolloki.EventBus.PinBoardPinningEvent;
import com.app.kolloki.R;
import com.app.kolloki.helper.ApiCall;
import com.app.kolloki.adapter.PinBoardActRecycler;
import com.app.kolloki.helper.EndlessRecyclerOnScrollListener;
import com.app.kolloki.helper.NoInternet;
import com.app.kolloki.helper.SharedHelper;
import com.app.kolloki.helper.Utils;
import com.app.kolloki.helper.VolleyCallback;
import com.app.kolloki.helper.VolleyRequest;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class PinBoardActivity extends AppCompatActivity {

    /**
     * currentPage starts at 1 and is sent as "page", totalPage comes from the response's
     * "pageCount", and appInit is 0 until the first successful page has built the adapter, then 1.
     */
    private int currentPage, totalPage, appInit;

    private String accessToken;

    /**
     * Every loaded page is accumulated in this one array, and each event handler edits it by index
     * before notifying the adapter.
     */
    private JSONArray mainJSONArray;

    private RecyclerView recyclerView;

    private PinBoardActRecycler pinBoardActRecycler;

    private RelativeLayout no_list_rl;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    public void onStart() {
        try {
            // onStart can run again after onStop while unregistering only happens in onDestroy;
            // EventBus throws on a second registration of the same subscriber, and the catch keeps
            // that from crashing.
            EventBus.getDefault().register(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onStart();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void pinningEvent(PinBoardPinningEvent event) throws JSONException {
        if (event.isLike()) {
            updateLikeCount(event.getPosition());
        } else {
            updateUnLikeCount(event.getPosition());
        }
        if (!event.isPin())
            removePin(event.getPosition());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCommentedEvent(CommentEvent event) throws JSONException {
        if (event.isCommented()) {
            updateCommentCount(event.getPosition(), event.getCommentCount());
        }
    }

    private void updateCommentCount(int position, int commentCount) throws JSONException {
        // optJSONObject returns null for an index out of range, so position must point at an
        // existing entry or put throws a NullPointerException.
        mainJSONArray.optJSONObject(position).put("total_comments", commentCount);
        pinBoardActRecycler.notifyItemChanged(position);
    }

    private void removePin(int position) throws JSONException {
        // JSONArray.remove is only available from API 19
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            mainJSONArray.remove(position);
            // When the last pin is removed, the empty-list layout replaces the grid.
            if (mainJSONArray.length() == 0) {
                no_list_rl.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
            }
            pinBoardActRecycler.notifyItemRemoved(position);
        }
    }

    private void addPin(int position) throws JSONException {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
        }
    }

    private void updateLikeCount(int position) throws JSONException {
        // total_likes is kept as a string, so it is parsed, changed and stored back as a string,
        // e.g. "4" becomes "5"; a value that is not a number throws NumberFormatException.
        String currVal = mainJSONArray.optJSONObject(position).optString("total_likes");
        String chaVal = String.valueOf(Integer.parseInt(currVal) + 1);
        mainJSONArray.optJSONObject(position).put("total_likes", chaVal);
        mainJSONArray.optJSONObject(position).put("user_liked", true);
        pinBoardActRecycler.notifyItemChanged(position);
    }

    private void updateUnLikeCount(int position) throws JSONException {
        String currVal = mainJSONArray.optJSONObject(position).optString("total_likes");
        // Same as the like case in reverse, e.g. "5" becomes "4"; there is no lower bound, so "0"
        // becomes "-1".
        String chaVal = String.valueOf(Integer.parseInt(currVal) - 1);
        mainJSONArray.optJSONObject(position).put("total_likes", chaVal);
        mainJSONArray.optJSONObject(position).put("user_liked", false);
        pinBoardActRecycler.notifyItemChanged(position);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pin_board);
        RelativeLayout back_rl = (RelativeLayout) findViewById(R.id.toolbar_back);
        TextView tool_title = (TextView) findViewById(R.id.toolbar_title);
        recyclerView = (RecyclerView) findViewById(R.id.act_pin_rv);
        no_list_rl = (RelativeLayout) findViewById(R.id.no_list_rl);

        mainJSONArray = new JSONArray();

        tool_title.setText(R.string.pinBoard);

        accessToken = SharedHelper.getKey(this, "accessToken");

        currentPage = 1;
        totalPage = 1;

        appInit = 0;

        // The loading indicator shown here is dismissed either in the request callback or in the
        // offline branch of getData.
        Utils.showLoading(this);

        getData();

        back_rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

    @Override
    protected void onResume() {
        Utils.hideKeyboard(this);
        super.onResume();
    }

    @Override
    public void onDestroy() {
        Utils.hideKeyboard(this);
        // Pairs with the registration in onStart so the destroyed activity no longer receives
        // events.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    private void getData() {
        if (NoInternet.onReceive()) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("accessToken", "" + accessToken);
                jsonObject.put("page", "" + currentPage);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            VolleyRequest.volleyStringPost(this, ApiCall.showPin, new VolleyCallback() {
                @Override
                public void onSuccess(JSONObject response) {

                    Utils.dismissLoading();

                    // parseBoolean accepts only "true", ignoring case; a missing or other value
                    // counts as failure and shows the empty-list layout.
                    boolean success = Boolean.parseBoolean(response.optString("success"));

                    if (success) {

                        no_list_rl.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.VISIBLE);

                        // A missing "pageCount" gives an empty string, and parseInt throws on it.
                        totalPage = Integer.parseInt(response.optString("pageCount"));

                        JSONArray jsonArray = response.optJSONArray("pinnedPosts");

                        if (appInit == 0) {
                            // First page: build the adapter and attach paging
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject = jsonArray.optJSONObject(i);
                                mainJSONArray.put(jsonObject);
                            }
                            appInit = 1;
                            pinBoardActRecycler = new PinBoardActRecycler(PinBoardActivity.this, mainJSONArray);
                            GridLayoutManager gridLayoutManager = new GridLayoutManager(PinBoardActivity.this, 2);
                            recyclerView.setLayoutManager(gridLayoutManager);
                            recyclerView.setAdapter(pinBoardActRecycler);
                            // The listener is attached only once, on the first page; it ignores
                            // its current_page argument and uses this activity's counter instead,
                            // so with totalPage 3 it fetches pages 2 and 3 and then stops.
                            recyclerView.setOnScrollListener(new EndlessRecyclerOnScrollListener(gridLayoutManager) {
                                @Override
                                public void onLoadMore(int current_page) {
                                    if (currentPage < totalPage) {
                                        currentPage = currentPage + 1;
                                        getData();
                                    }
                                }
                            });
                        } else {
                            // The old length is recorded before appending, so the notified range
                            // covers exactly the new rows, e.g. 10 existing plus 6 new gives
                            // notifyItemRangeInserted(10, 6); a null or empty page notifies a
                            // range of 0.
                            int start = mainJSONArray.length();
                            if (jsonArray != null && jsonArray.length() > 0) {
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject jsonObject = jsonArray.optJSONObject(i);
                                    mainJSONArray.put(jsonObject);
                                }
                            }
                            pinBoardActRecycler.notifyItemRangeInserted(start, mainJSONArray.length() - start);
                        }
                    } else {
                        // An unsuccessful response on any page, including a later one, hides the
                        // grid and shows the empty-list layout.
                        no_list_rl.setVisibility(View.VISIBLE);
                        recyclerView.setVisibility(View.GONE);
                    }
                }
            }, jsonObject);
        } else {
            Utils.dismissLoading();
            Toast.makeText(this, R.string.no_internet, Toast.LENGTH_SHORT).show();
        }
    }
}
