/*
 * Shows contests from the myContest endpoint as a paged list, or an empty-state message.
 * onCreateView and swipe-to-refresh both reset the paging fields to page 1 and call getData, which
 * posts the token and page number and handles the reply in its callback. The first reply builds
 * the backing array, the adapter and an endless-scroll listener. Later pages, requested by that
 * listener, are appended to the same array, and the adapter is told which range was inserted.
 */
package com.app.kolloki.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.app.kolloki.R;
import com.app.kolloki.helper.ApiCall;
import com.app.kolloki.activities.MainFeedActivity;
import com.app.kolloki.activities.NewContestActivity;
import com.app.kolloki.adapter.MycontestFragmentRecycler;
import com.app.kolloki.helper.EndlessRecyclerOnScrollListener;
import com.app.kolloki.helper.MyApp;
import com.app.kolloki.helper.NoInternet;
import com.app.kolloki.helper.SharedHelper;
import com.app.kolloki.helper.Utils;
import com.app.kolloki.helper.VolleyCallback;
import com.app.kolloki.helper.VolleyRequest;

import de.hdodenhof.circleimageview.CircleImageView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyContestFragment extends Fragment {

    private TextView create_contest;
    private String accessToken;
    private RelativeLayout myContest_list;
    private RecyclerView recyclerView;
    private MycontestFragmentRecycler mycontestFragmentRecycler;
    private MainFeedActivity activity;
    private JSONArray mainJSONArray;
    /**
     * Paging state shared by getData and the scroll listener. appInit is 0 until a reply has set
     * up the adapter, currentPage is the page to request next, and totalPage holds the server's
     * pageCount.
     */
    private int appInit, currentPage, totalPage;
    private CircleImageView fab;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_mycontest, container, false);

        // The view's context is cast to MainFeedActivity, so any other host context throws
        // ClassCastException.
        activity = (MainFeedActivity) view.getContext();

        recyclerView = view.findViewById(R.id.rc_myContest);
        final SwipeRefreshLayout refreshLayout = view.findViewById(R.id.mycontest_swipe);
        myContest_list = view.findViewById(R.id.no_list_mycontest);
        create_contest = view.findViewById(R.id.my_list_tv);
        fab = view.findViewById(R.id.myContest_fab);

        Utils.hideKeyboard(activity);

        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Intent intent = new Intent(activity, NewContestActivity.class);
                activity.startActivity(intent);
            }
        });

        accessToken = SharedHelper.getKey(activity, "accessToken");
        appInit = 0;
        currentPage = 1;
        totalPage = 1;

        Utils.showLoading(activity);
        getData();
        refreshLayout.setColorSchemeResources(R.color.button);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The swipe spinner is cleared at once; the refetch shows its progress through
                // Utils.showLoading instead.
                refreshLayout.setRefreshing(false);
                // Setting appInit back to 0 makes the next reply rebuild the array, adapter and
                // listener from page 1 rather than append to them.
                appInit = 0;
                currentPage = 1;
                totalPage = 1;

                Utils.showLoading(activity);
                getData();
            }
        });

        return view;
    }

    @Override
    public void onResume() {
        // The keyboard is hidden on resume, stop and destroy, so it is not left open as the
        // fragment comes and goes.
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
        super.onDestroy();
    }

    private void getData() {
        // A request goes out only when NoInternet.onReceive() reports a connection.
        if (NoInternet.onReceive()) {
            final JSONObject jsonObject = new JSONObject();
            try {
                // Both values are sent as strings, so page 2 goes out as "2".
                jsonObject.put("accessToken", "" + accessToken);
                jsonObject.put("page", "" + currentPage);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            VolleyRequest.volleyStringPost(activity, ApiCall.myContest, new VolleyCallback() {
                @Override
                public void onSuccess(JSONObject response) {
                    Utils.dismissLoading();
                    // Boolean.parseBoolean gives true only for the text true, in any case. A
                    // missing or different value takes the else branch, which hides the button.
                    boolean businessStatus = Boolean.parseBoolean(response.optString("businessStatus"));
                    if (businessStatus) {
                        fab.setVisibility(View.VISIBLE);
                        recyclerView.setVisibility(View.GONE);
                        myContest_list.setVisibility(View.VISIBLE);
                        // With a true businessStatus, a non-empty message means there is nothing
                        // to list and the empty view shows the create-contest text. An empty
                        // message means the reply carries posts.
                        if (response.optString("message").length() > 0) {
                            create_contest.setText(MyApp.getContext().getString(R.string.create_contest));
                        } else {
                            myContest_list.setVisibility(View.GONE);
                            recyclerView.setVisibility(View.VISIBLE);

                            totalPage = Integer.parseInt(response.optString("pageCount"));
                            JSONArray jsonA = response.optJSONArray("NewsPosts");

                            if (appInit == 0) {
                                mainJSONArray = new JSONArray();
                                for (int i = 0; i < jsonA.length(); i++) {
                                    JSONObject jsonObject = jsonA.optJSONObject(i);
                                    mainJSONArray.put(jsonObject);
                                }

                                appInit = 1;
                                mycontestFragmentRecycler = new MycontestFragmentRecycler(activity, mainJSONArray);
                                final LinearLayoutManager linearLayoutManager = new LinearLayoutManager(activity);
                                recyclerView.setLayoutManager(linearLayoutManager);
                                // The divider is added only once, because a refresh runs this
                                // block again on the same RecyclerView.
                                if (recyclerView.getItemDecorationCount() == 0)
                                    recyclerView.addItemDecoration(new DividerItemDecoration(activity, DividerItemDecoration.VERTICAL));
                                recyclerView.setAdapter(mycontestFragmentRecycler);

                                recyclerView.setOnScrollListener(new EndlessRecyclerOnScrollListener(linearLayoutManager) {
                                    @Override
                                    public void onLoadMore(int page) {
                                        // Pages are requested one at a time while currentPage is
                                        // below totalPage. With pageCount 3, the listener fetches
                                        // pages 2 and 3 and then stops.
                                        if (currentPage < totalPage) {
                                            currentPage = currentPage + 1;
                                            getData();
                                        }
                                    }
                                });
                            } else {
                                // The old size is the start of the inserted range. With 10 posts
                                // held and 10 received, items 10 through 19 are reported; a null
                                // or empty NewsPosts reports zero items.
                                int start = mainJSONArray.length();
                                if (jsonA != null && jsonA.length() > 0) {
                                    for (int i = 0; i < jsonA.length(); i++) {
                                        JSONObject jsonObject = jsonA.optJSONObject(i);
                                        mainJSONArray.put(jsonObject);
                                    }
                                }

                                mycontestFragmentRecycler.notifyItemRangeInserted(start, mainJSONArray.length() - start);
                            }
                        }

                    } else {
                        // A false businessStatus hides the create button and shows the empty view
                        // with the my_contest_list text.
                        fab.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.GONE);
                        myContest_list.setVisibility(View.VISIBLE);
                        create_contest.setText(MyApp.getContext().getString(R.string.my_contest_list));
                    }
                }
            }, jsonObject);

        } else {
            // Closes the indicator that the caller opened before calling getData.
            Utils.dismissLoading();
            Toast.makeText(activity, R.string.no_internet, Toast.LENGTH_SHORT).show();
        }
    }
}
