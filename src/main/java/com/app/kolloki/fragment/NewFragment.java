/*
 * Shows posts from the newContest endpoint as a paged list, or a text view when the server reports
 * none. Creation and swipe-to-refresh reset the paging fields to page 1 and call getData. When
 * appInit is 0, the reply builds the list from scratch; otherwise it appends a later page that the
 * endless-scroll listener asked for. The reply callback and that listener share the paging fields.
 */
package com.app.kolloki.fragment;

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
import android.widget.TextView;
import android.widget.Toast;

import com.app.kolloki.R;
import com.app.kolloki.helper.ApiCall;
import com.app.kolloki.activities.MainFeedActivity;
import com.app.kolloki.adapter.NewFragmentRecycler;
import com.app.kolloki.helper.EndlessRecyclerOnScrollListener;
import com.app.kolloki.helper.NoInternet;
import com.app.kolloki.helper.SharedHelper;
import com.app.kolloki.helper.Utils;
import com.app.kolloki.helper.VolleyCallback;
import com.app.kolloki.helper.VolleyRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewFragment extends Fragment {

    private RecyclerView recyclerView;
    private String accessToken;
    private JSONArray mainJSONArray;

    private NewFragmentRecycler recycler;
    private MainFeedActivity activity;
    private TextView textView;
    /**
     * appInit is 0 until a reply has set up the adapter, currentPage is the page to ask for next,
     * and totalPage holds the server's pageCount.
     */
    private int appInit, currentPage, totalPage;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_new, container, false);

        activity = (MainFeedActivity) view.getContext();

        recyclerView = view.findViewById(R.id.rc_new);
        final SwipeRefreshLayout refreshLayout = view.findViewById(R.id.new_swipe);
        textView = view.findViewById(R.id.new_tv);

        accessToken = SharedHelper.getKey(activity, "accessToken");

        appInit = 0;
        currentPage = 1;
        totalPage = 1;

        // The indicator is closed either in getData's reply or in its offline branch.
        Utils.showLoading(getActivity());
        getData();
        refreshLayout.setColorSchemeResources(R.color.button);

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The swipe spinner is dropped at once. The reset below makes the next reply
                // rebuild the list from page 1 instead of appending to it.
                refreshLayout.setRefreshing(false);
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
        super.onResume();

        Utils.hideKeyboard(activity);
    }

    private void getData() {
        // Without a connection no request is made; the indicator is closed and a toast is shown.
        if (NoInternet.onReceive()) {
            final JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("accessToken", "" + accessToken);
                // The page number is sent as text, so page 3 goes out as "3".
                jsonObject.put("page", "" + currentPage);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            VolleyRequest.volleyStringPost(activity, ApiCall.newContest, new VolleyCallback() {
                @Override
                public void onSuccess(JSONObject response) {
                    Utils.dismissLoading();
                    // isEmpty is read as text. Anything other than true in any case, including a
                    // missing key, counts as not empty and shows the list.
                    boolean status = Boolean.parseBoolean(response.optString("isEmpty"));

                    if (!status) {
                        textView.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.VISIBLE);

                        totalPage = Integer.parseInt(response.optString("pageCount"));
                        JSONArray jsonA = response.optJSONArray("NewsPosts");

                        // First reply since creation or refresh: fill a new array, build a new
                        // adapter and layout manager, and attach the listener that loads further
                        // pages.
                        if (appInit == 0) {
                            mainJSONArray = new JSONArray();
                            for (int i = 0; i < jsonA.length(); i++) {
                                JSONObject jsonObject = jsonA.optJSONObject(i);
                                mainJSONArray.put(jsonObject);
                            }

                            appInit = 1;
                            recycler = new NewFragmentRecycler(activity, mainJSONArray);
                            final LinearLayoutManager linearLayoutManager = new LinearLayoutManager(activity);
                            recyclerView.setLayoutManager(linearLayoutManager);
                            // Stops a second divider from being added when a refresh rebuilds the
                            // list.
                            if (recyclerView.getItemDecorationCount() == 0)
                                recyclerView.addItemDecoration(new DividerItemDecoration(activity, DividerItemDecoration.VERTICAL));
                            recyclerView.setAdapter(recycler);

                            recyclerView.setOnScrollListener(new EndlessRecyclerOnScrollListener(linearLayoutManager) {
                                @Override
                                public void onLoadMore(int page) {
                                    // With pageCount 4 and currentPage 1, the listener fetches
                                    // pages 2, 3 and 4 in turn and then stops asking.
                                    if (currentPage < totalPage) {
                                        currentPage = currentPage + 1;
                                        getData();
                                    }
                                }
                            });
                        } else {
                            // Appended posts are reported as one inserted range that starts at the
                            // old size. A null or empty NewsPosts inserts zero items.
                            int start = mainJSONArray.length();
                            if (jsonA != null && jsonA.length() > 0) {
                                for (int i = 0; i < jsonA.length(); i++) {
                                    JSONObject jsonObject = jsonA.optJSONObject(i);
                                    mainJSONArray.put(jsonObject);
                                }
                            }


                            recycler.notifyItemRangeInserted(start, mainJSONArray.length() - start);
                        }


                    } else {
                        // When the server reports no posts, the list is hidden and the text view
                        // is shown; the adapter and array are left as they were.
                        recyclerView.setVisibility(View.GONE);
                        textView.setVisibility(View.VISIBLE);
                    }
                }
            }, jsonObject);

        } else {
            Utils.dismissLoading();
            Toast.makeText(activity, R.string.no_internet, Toast.LENGTH_SHORT).show();
        }
    }
}
