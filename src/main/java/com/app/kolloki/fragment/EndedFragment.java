/*
 * Shows ended contests in a paged list that loads more as the user scrolls, with pull-to-refresh
 * starting over from page one. getData posts the access token and currentPage to the ended-contest
 * endpoint; the first answer (appInit 0) builds the array, adapter, layout manager and scroll
 * listener, and later answers append to the same array. The scroll listener and the response
 * handler share loading, previousTotal, currentPage and totalPage so that only one next page is
 * requested at a time and none past the last page.
 */
package com.app.kolloki.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.app.kolloki.R;
import com.app.kolloki.helper.ApiCall;
import com.app.kolloki.activities.MainFeedActivity;
import com.app.kolloki.adapter.EndedFragmentRecycler;
import com.app.kolloki.helper.NoInternet;
import com.app.kolloki.helper.SharedHelper;
import com.app.kolloki.helper.Utils;
import com.app.kolloki.helper.VolleyCallback;
import com.app.kolloki.helper.VolleyRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EndedFragment extends Fragment {

    private MainFeedActivity activity;
    private RecyclerView recyclerView;
    private String accessToken;
    private TextView textView;

    private EndedFragmentRecycler endedFragmentRecycler;

    private JSONArray mainJSONArray;
    /**
     * The next page is requested once the user is within this many items of the end of the loaded
     * list.
     */
    private int visibleThreshold = 5;
    /**
     * True while a page request is in flight or no new items have arrived since the last trigger;
     * the scroll check fires only when it is false.
     */
    private boolean loading = true;
    /**
     * appInit 0 means the next answer rebuilds the list from scratch and 1 means it is appended;
     * previousTotal is the item count seen when loading was last cleared.
     */
    private int appInit, previousTotal, totalPage, currentPage;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_end, container, false);
        activity = (MainFeedActivity) view.getContext();

        recyclerView = (RecyclerView) view.findViewById(R.id.rc_end);
        SwipeRefreshLayout refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.end_swipe);
        textView = (TextView) view.findViewById(R.id.end_tv);

        accessToken = SharedHelper.getKey(activity, "accessToken");
        appInit = 0;
        previousTotal = 0;
        currentPage = 1;
        totalPage = 1;

        refreshLayout.setColorSchemeResources(R.color.button);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {

                // The refresh spinner is hidden at once and the shared loading dialog shown
                // instead; resetting the counters makes the next answer rebuild the list from page
                // one.
                refreshLayout.setRefreshing(false);
                appInit = 0;
                currentPage = 1;
                totalPage = 1;
                previousTotal = 0;
                Utils.showLoading(activity);
                getData();
            }
        });
        Utils.showLoading(activity);
        getData();

        return view;
    }

    private void getData(){

        if (NoInternet.onReceive()) {

            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("accessToken", ""+accessToken);
                jsonObject.put("page", ""+currentPage);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            VolleyRequest.volleyStringPost(activity, ApiCall.endedContest, new VolleyCallback() {
                @Override
                public void onSuccess(JSONObject response) {

                    Utils.dismissLoading();
                    // parseBoolean yields false for a missing key, so a reply without "isEmpty" is
                    // handled as having posts.
                    boolean status = Boolean.parseBoolean(response.optString("isEmpty"));
                    if(!status){

                        textView.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.VISIBLE);

                        // A missing or non-numeric pageCount makes parseInt throw here.
                        totalPage = Integer.parseInt(response.optString("pageCount"));
                        final JSONArray jsonA = response.optJSONArray("NewsPosts");

                        if(appInit == 0){
                            mainJSONArray = new JSONArray();

                            for(int i=0; i<jsonA.length(); i++){
                                JSONObject jsonObject = jsonA.optJSONObject(i);
                                mainJSONArray.put(jsonObject);
                            }
                            appInit = 1;

                            endedFragmentRecycler = new EndedFragmentRecycler(activity, mainJSONArray);

                            final LinearLayoutManager linearLayoutManager = new LinearLayoutManager(activity);
                            recyclerView.setLayoutManager(linearLayoutManager);
                            // Refresh runs this branch again, so the divider is only added the
                            // first time to avoid stacking lines.
                            if (recyclerView.getItemDecorationCount() == 0)
                                recyclerView.addItemDecoration(new DividerItemDecoration(activity, DividerItemDecoration.VERTICAL));
                            recyclerView.setAdapter(endedFragmentRecycler);

                            //Listener to scroll down
                            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                                @Override
                                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                                    super.onScrolled(recyclerView, dx, dy);

                                    int visibleItemCount = linearLayoutManager.getChildCount();
                                    int totalItemCount = linearLayoutManager.getItemCount();
                                    int firstVisibleItemPosition = linearLayoutManager.findFirstVisibleItemPosition();

                                    if (loading) {
                                        // Clears loading only once the adapter reports more items
                                        // than at the last trigger, that is after the requested
                                        // page has been appended.
                                        if (totalItemCount > previousTotal) {
                                            loading = false;
                                            previousTotal = totalItemCount;
                                        }
                                    }

                                    // Example: 20 items, 6 visible, first visible at position 10:
                                    // 20 - 6 = 14 is at most 10 + 5 = 15, so the next page is
                                    // requested.
                                    if (!loading && (totalItemCount - visibleItemCount) <= (firstVisibleItemPosition + visibleThreshold)) {

                                        if(currentPage != totalPage){
                                            currentPage = currentPage + 1;
                                            getData();
                                        }
                                        // Set even on the last page; since the count then stops
                                        // growing, loading stays true and no further requests are
                                        // made.
                                        loading = true;
                                    }

                                }});
                        } else {

                            if(jsonA != null && jsonA.length() > 0){
                                // Only the newly appended range is announced, so existing rows are
                                // not rebound: with 20 rows and 10 new, items 20 to 29 are
                                // inserted.
                                int start = mainJSONArray.length();
                                for(int i=0; i<jsonA.length(); i++){
                                    JSONObject jsonObject = jsonA.optJSONObject(i);
                                    mainJSONArray.put(jsonObject);
                                }
                                endedFragmentRecycler.notifyItemRangeInserted(start, mainJSONArray.length() - start);
                            }
                            loading = true;
                        }
                    } else {
                        // An "isEmpty" answer swaps the list for the empty-state text.
                        recyclerView.setVisibility(View.GONE);
                        textView.setVisibility(View.VISIBLE);
                    }

                }
            }, jsonObject);
        } else {
            // Offline, the loading dialog opened by the caller is closed before the toast.
            Utils.dismissLoading();
            Toast.makeText(activity, R.string.no_internet, Toast.LENGTH_SHORT).show();
        }

    }
}
