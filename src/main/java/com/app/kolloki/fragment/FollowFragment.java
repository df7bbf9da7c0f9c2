/*
 * Shows the list of accounts the user follows, loaded from the followings endpoint with the stored
 * access token. The list loads once when the view is created and again whenever a follow event
 * arrives on the event bus, so following or unfollowing elsewhere refreshes it. Each response
 * replaces the adapter with a new one built on the returned array; an empty or missing array shows
 * a placeholder layout instead of the list. Bus registration spans onAttach to onDetach.
 */
package com.app.kolloki.fragment;

import android.content.Context;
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

import com.app.kolloki.EventBus.FollowEvent;
import com.app.kolloki.R;
import com.app.kolloki.helper.ApiCall;
import com.app.kolloki.activities.FollowersActivity;
import com.app.kolloki.adapter.FollowingFragRecycler;
import com.app.kolloki.helper.NoInternet;
import com.app.kolloki.helper.SharedHelper;
import com.app.kolloki.helper.VolleyCallback;
import com.app.kolloki.helper.VolleyRequest;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FollowFragment extends Fragment {

    private RecyclerView recyclerView;
    private FollowersActivity activity;
    private RelativeLayout following_list;
    private String accessToken;
    private FollowingFragRecycler followingsFragRecycler;
    /**
     * Latest following array from the server, replaced on every response; it may be null when the
     * key is absent.
     */
    private JSONArray jsonA;

    @Override
    public void onAttach(Context context) {

        try{
            // Registering here rather than in a view callback keeps follow events arriving for as
            // long as the fragment is attached.
            EventBus.getDefault().register(this);
        }catch (Exception e){
            e.printStackTrace();
        }

        super.onAttach(context);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFollowEvent(FollowEvent event) throws JSONException {

        // Any follow event reloads the whole list; the event's contents are not read.
        getData();
    }

    public FollowFragment() {
        // Required empty public constructor
    }

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {

        super.onCreateView(inflater, container, savedInstanceState);

        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_follow, container, false);

        // The hosting activity must be a FollowersActivity, or this cast throws.
        activity = (FollowersActivity) rootView.getContext();

        recyclerView = (RecyclerView) rootView.findViewById(R.id.rc_following_frag);
        following_list = (RelativeLayout)rootView.findViewById(R.id.no_list_following);

        accessToken = SharedHelper.getKey(activity,"accessToken");

        getData();

        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        recyclerView.addItemDecoration(new DividerItemDecoration(activity, DividerItemDecoration.VERTICAL));

        return rootView;

    }

    @Override
    public void onDetach() {

        try {
            // Pairs with the registration in onAttach; the catch keeps detaching from failing if
            // unregistering throws.
            EventBus.getDefault().unregister(this);
        } catch (Exception e) {
            e.printStackTrace();
        }

        super.onDetach();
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

            VolleyRequest.volleyStringPost(activity, ApiCall.showFollowings, new VolleyCallback() {
                @Override
                public void onSuccess(JSONObject response) {

                    jsonA = response.optJSONArray("following");

                    // Both a missing key and an empty array count as no followings.
                    if(jsonA == null || jsonA.length() == 0) {

                        following_list.setVisibility(View.VISIBLE);
                        recyclerView.setVisibility(View.GONE);
                    }
                    else {
                        following_list.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.VISIBLE);

                        // A new adapter is built each time, so rows from an earlier load are never
                        // mixed with the new list.
                        followingsFragRecycler = new FollowingFragRecycler(activity, jsonA);
                        recyclerView.setAdapter(followingsFragRecycler);
                    }
                }
            }, jsonObject);
        }
        else
            Toast.makeText(getActivity(), R.string.no_internet, Toast.LENGTH_SHORT).show();


    }
}
