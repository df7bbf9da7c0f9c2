/*
 * Shows the user's followers in a divided vertical list, loaded once per view creation from the
 * followers endpoint with the stored access token. The response's followers array feeds a new
 * adapter; when the array is missing or empty a placeholder layout is shown and the list hidden.
 * Without a connection no request is made and only a toast is shown.
 */
package com.app.kolloki.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.app.kolloki.R;
import com.app.kolloki.helper.ApiCall;
import com.app.kolloki.activities.FollowersActivity;
import com.app.kolloki.adapter.FollowersFragRecycler;
import com.app.kolloki.helper.NoInternet;
import com.app.kolloki.helper.SharedHelper;
import com.app.kolloki.helper.VolleyCallback;
import com.app.kolloki.helper.VolleyRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FollowersFragment extends Fragment {

    private RecyclerView recyclerView;
    private FollowersActivity activity;
    private RelativeLayout followers_list;
    private String accessToken;
    private FollowersFragRecycler followersFragRecycler;

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {

        super.onCreateView(inflater, container, savedInstanceState);

        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_followers, container, false);

        // The hosting activity must be a FollowersActivity, or this cast throws.
        activity = (FollowersActivity) rootView.getContext();

        recyclerView = (RecyclerView) rootView.findViewById(R.id.rc_followers_frag);
        followers_list = (RelativeLayout)rootView.findViewById(R.id.no_list_followers);

        // The token is read from shared storage each time the view is created.
        accessToken = SharedHelper.getKey(activity,"accessToken");

        // The layout manager and divider are set before the request is sent.
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        recyclerView.addItemDecoration(new DividerItemDecoration(activity, DividerItemDecoration.VERTICAL));

        getData();

        return rootView;
    }


    private void getData(){

        if (NoInternet.onReceive()) {

            JSONObject jsonObject = new JSONObject();
            try {
                // String concatenation sends a missing token as the text "null".
                jsonObject.put("accessToken", "" + accessToken);

            } catch (JSONException e) {
                e.printStackTrace();
            }

            VolleyRequest.volleyStringPost(activity, ApiCall.showFollowers, new VolleyCallback() {
                @Override
                public void onSuccess(JSONObject response) {

                    JSONArray jsonA = response.optJSONArray("followers");

                    // A null array, when the key is absent, and an empty one both show the
                    // placeholder.
                    if(jsonA == null || jsonA.length() == 0) {

                        followers_list.setVisibility(View.VISIBLE);
                        recyclerView.setVisibility(View.GONE);
                    }
                    else {
                        followers_list.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.VISIBLE);

                        // Each load gets a new adapter on the returned array rather than updating
                        // the previous one.
                        followersFragRecycler = new FollowersFragRecycler(activity, jsonA);
                        recyclerView.setAdapter(followersFragRecycler);
                    }
                }
            }, jsonObject);
        }
        else
            Toast.makeText(getActivity(), R.string.no_internet, Toast.LENGTH_SHORT).show();


    }
}
