/*
 * Shows a paged news feed in a list, fetching pages from the main feed endpoint and appending each
 * later page as the user scrolls near the end. getData posts the stored access token and current
 * page number; the first response builds the backing array, adapter and scroll listener, and later
 * responses append to that same array. A scroll listener and the loading/previousTotal pair decide
 * when the next page is requested, and a swipe refresh resets the paging fields so the next
 * response rebuilds the list. Like and comment events from the event bus edit the matching item in
 * the array in place and redraw that row.
 */
package com.app.kolloki.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.app.kolloki.EventBus.CommentEvent;
import com.app.kolloki.EventBus.LikeEvent;
import com.app.kolloki.R;
import com.app.kolloki.helper.ApiCall;
import com.app.kolloki.activities.MainFeedActivity;
import com.app.kolloki.adapter.FeedFragmentRecycler;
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

public class FeedFragment extends Fragment {

    private MainFeedActivity activity;
    private RecyclerView recyclerView;
    private LinearLayoutManager linearLayoutManager;
    private CardView no_list;
    private String accessToken;
    /**
     * Every post loaded so far, across pages, in display order; the adapter is built on this same
     * array, so an edit here followed by a notify call shows on screen. It stays null until the
     * first successful response.
     */
    private JSONArray mainJSONArray = null;
    private FeedFragmentRecycler feedFragmentRecycler;
    private SwipeRefreshLayout refreshLayout;
    /**
     * True while a page request is outstanding; starting true makes the first scroll callback wait
     * until items exist before paging can trigger.
     */
    private boolean loading = true;
    /**
     * Item count seen when the last page arrived; a larger count means new items landed and paging
     * may trigger again.
     */
    private int previousTotal = 0;
    /**
     * How many rows may remain below the first visible row before the next page is requested.
     */
    private int visibleThreshold = 5;
    private int currentPage;
    private int totalPage;
    /**
     * 0 means the next response is treated as page one and rebuilds the list; 1 means responses
     * are appended.
     */
    private int appInit = 0;

    @Override
    public void onStart() {
        // onStart can run more than once while only onDestroy unregisters, so a repeat
        // registration can throw; catching it keeps the fragment starting.
        try {
            EventBus.getDefault().register(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onStart();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLikeEvent(LikeEvent event) throws JSONException {
        // The event position indexes into mainJSONArray, so it must match the row order the
        // adapter shows.
        if (event.isLike()) {
            updateLikeCount(event.getPosition());
        } else {
            updateUnLikeCount(event.getPosition());
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCommentedEvent(CommentEvent event) throws JSONException {
        // Events with isCommented false leave the row unchanged.
        if (event.isCommented())
            updateCommentCount(event.getPosition(), event.getCommentCount());
    }

    private void updateCommentCount(int position, int commentCount) throws JSONException {

        // Requires mainJSONArray to be loaded and position to be in range, since optJSONObject
        // returns null otherwise.
        mainJSONArray.optJSONObject(position).put("total_comments",commentCount);
        feedFragmentRecycler.notifyItemChanged(position);
    }

    private void updateLikeCount(int position) throws JSONException {

        // total_likes is kept as a string, so it is parsed, raised by one and written back as a
        // string, for example "4" becomes "5"; a missing or non-numeric value makes parseInt
        // throw.
        String currVal = mainJSONArray.optJSONObject(position).optString("total_likes");
        String chaVal = String.valueOf(Integer.parseInt(currVal) + 1);
        mainJSONArray.optJSONObject(position).put("total_likes", chaVal);
        mainJSONArray.optJSONObject(position).put("user_liked", true);
        feedFragmentRecycler.notifyItemChanged(position);
    }

    private void updateUnLikeCount(int position) throws JSONException {

        String currVal = mainJSONArray.optJSONObject(position).optString("total_likes");
        // Same string round trip as a like but one lower, for example "5" becomes "4", and
        // user_liked is cleared.
        String chaVal = String.valueOf(Integer.parseInt(currVal) - 1);
        mainJSONArray.optJSONObject(position).put("total_likes", chaVal);
        mainJSONArray.optJSONObject(position).put("user_liked", false);
        feedFragmentRecycler.notifyItemChanged(position);
    }

    public FeedFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_feed, container, false);

        // The hosting activity must be a MainFeedActivity, or this cast throws.
        activity = (MainFeedActivity) view.getContext();
        Utils.hideKeyboard(activity);

        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_feed);

        linearLayoutManager = new LinearLayoutManager(activity);

        no_list = (CardView) view.findViewById(R.id.no_list_home);

        // The token is read once per view creation and reused by every page request.
        accessToken = SharedHelper.getKey(activity, "accessToken");

        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.feed_swipe);

        // A new view starts paging again from page one with the list to be rebuilt.
        appInit = 0;
        currentPage = 1;
        totalPage = 1;

        refreshLayout.setColorSchemeResources(R.color.button);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {

                // The swipe spinner is hidden at once; the app's own loading dialog covers the
                // reload instead.
                refreshLayout.setRefreshing(false);
                try {

                    // Resetting previousTotal matters because the rebuilt list starts with fewer
                    // items than before; without it the scroll check would wait for the count to
                    // exceed the old total.
                    appInit = 0;
                    currentPage = 1;
                    totalPage = 1;
                    previousTotal = 0;

                    Utils.showLoading(activity);
                    getData();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        try {

            Utils.showLoading(activity);
            getData();

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return view;
    }

    @Override
    public void onResume() {
        Utils.hideKeyboard(activity);
        super.onResume();
    }

    @Override
    public void onStop() {
        Utils.hideKeyboard(activity);
        super.onStop();
    }

    @Override
    public void onDestroy() {
        Utils.hideKeyboard(activity);
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /*
     * Data from server
     */
    private void getData() throws JSONException {

        // When offline, the loading dialog opened by the caller is closed and only a toast is
        // shown.
        if (NoInternet.onReceive()) {

            JSONObject jsonObject = new JSONObject();
            try {
                // String concatenation sends a missing token as the text "null" rather than
                // omitting the key.
                jsonObject.put("accessToken", "" + accessToken);
                jsonObject.put("page", "" + currentPage);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            VolleyRequest.volleyStringPost(getActivity(), ApiCall.mainFeed, new VolleyCallback() {
                @Override
                public void onSuccess(JSONObject response) {

                    // The dialog is closed on every success response, whether or not posts came
                    // back.
                    Utils.dismissLoading();

                    // success arrives as text; parseBoolean gives true only for "true" in any
                    // letter case, so a missing key counts as failure.
                    boolean success = Boolean.parseBoolean(response.optString("success"));

                    if (success) {

                        no_list.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.VISIBLE);

                        JSONArray jsonArray = response.optJSONArray("NewsPosts");

                        // Page one, or the first page after a refresh: a fresh array, adapter and
                        // scroll listener are created.
                        if (appInit == 0) {

                            mainJSONArray = new JSONArray();

                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject = jsonArray.optJSONObject(i);
                                mainJSONArray.put(jsonObject);
                            }

                            appInit = 1;
                            // pageCount must be numeric text, since parseInt throws otherwise; it
                            // bounds how far scrolling can page.
                            totalPage = Integer.parseInt(response.optString("pageCount"));
                            feedFragmentRecycler = new FeedFragmentRecycler(activity, mainJSONArray);
                            recyclerView.setLayoutManager(linearLayoutManager);
                            recyclerView.setAdapter(feedFragmentRecycler);

                            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                                @Override
                                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                                    super.onScrolled(recyclerView, dx, dy);

                                    int visibleItemCount = linearLayoutManager.getChildCount();
                                    int totalItemCount = linearLayoutManager.getItemCount();
                                    int firstVisibleItemPosition = linearLayoutManager.findFirstVisibleItemPosition();

                                    if (loading) {
                                        if (totalItemCount > previousTotal) {
                                            loading = false;
                                            previousTotal = totalItemCount;
                                        }
                                    }
                                    // Example: 20 items, 6 visible, first visible at 10 gives 20 -
                                    // 6 = 14, which is at most 10 + 5 = 15, so the next page is
                                    // requested.
                                    if (!loading && (totalItemCount - visibleItemCount)
                                            <= (firstVisibleItemPosition + visibleThreshold)) {
                                        // End has been reached

                                        if (currentPage == totalPage) {

                                            new Handler().postDelayed(new Runnable() {
                                                @Override
                                                public void run() {
                                                }
                                            }, 2000);

                                        } else {

                                            // currentPage is raised before the call so getData
                                            // asks for the following page.
                                            try {
                                                currentPage++;
                                                getData();

                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                        }

                                        // Setting loading blocks further requests until the
                                        // appended items raise the count past previousTotal.
                                        loading = true;
                                    }

                                }
                            });

                        } else if (appInit == 1) {

                            // A later page with no posts appends nothing, but loading is still
                            // reset below.
                            if (jsonArray != null && jsonArray.length() > 0) {

                                int start = mainJSONArray.length();
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject jsonObject = jsonArray.optJSONObject(i);
                                    mainJSONArray.put(jsonObject);
                                }
                                // Only the newly added range is announced, so existing rows keep
                                // their positions; for example 10 existing plus 10 new inserts at
                                // 10 with count 10.
                                feedFragmentRecycler.notifyItemRangeInserted(start, mainJSONArray.length() - start);
                            }
                            loading = true;
                        }

                    } else {
                        // Any unsuccessful response hides the list and shows the empty
                        // placeholder, even when earlier pages were loaded.
                        no_list.setVisibility(View.VISIBLE);
                        recyclerView.setVisibility(View.GONE);
                    }
                }
            }, jsonObject);
        } else {
            // Closes the dialog opened before the call, since no request is made.
            Utils.dismissLoading();
            Toast.makeText(activity, R.string.no_internet, Toast.LENGTH_SHORT).show();
        }
    }
}
