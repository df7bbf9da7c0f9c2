/*
 * Runs a people search as the user types in the hosting SearchActivity's search field, and lists
 * the matching users. Each non-empty edit posts the lowercased, trimmed query to the searchPeople
 * endpoint. Each accepted reply replaces the list with a new adapter. The activity's progress view
 * is shown for each request and hidden only by a reply that matches the current query.
 */
package com.app.kolloki.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.app.kolloki.R;
import com.app.kolloki.helper.ApiCall;
import com.app.kolloki.activities.SearchActivity;
import com.app.kolloki.adapter.PeopleFragRecycler;
import com.app.kolloki.helper.NoInternet;
import com.app.kolloki.helper.SharedHelper;
import com.app.kolloki.helper.VolleyCallback;
import com.app.kolloki.helper.VolleyRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PeopleFragment extends Fragment{

    private RecyclerView recyclerView;
    private String accessToken, search_st;
    private JSONArray mainJSONArray;

    private PeopleFragRecycler peopleFragRecycler;
    private SearchActivity activity;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_people, container, false);

        // The host must be SearchActivity, because its search_et and search_progress fields are
        // used directly.
        activity = (SearchActivity) view.getContext();
        recyclerView = view.findViewById(R.id.frag_people_rc);
        mainJSONArray = new JSONArray();
        accessToken = SharedHelper.getKey(activity, "accessToken");
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        recyclerView.addItemDecoration(new DividerItemDecoration(activity, DividerItemDecoration.VERTICAL));

        activity.search_et.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Queries are lowercased and trimmed. Clearing the field sends nothing and leaves
                // the last results on screen.
                search_st = s.toString().toLowerCase().trim();
                if (search_st.length() != 0) {
                    getData();
                }
            }
        });

        return view;
    }

    private void getData() {
        if (NoInternet.onReceive()) {
            activity.search_progress.setVisibility(View.VISIBLE);
            final JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("accessToken", "" + accessToken);
                // The query sent here is read back in the reply to tell whether it is still
                // current.
                jsonObject.put("name", "" + search_st);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            VolleyRequest.volleyStringPost(activity, ApiCall.searchPeople, new VolleyCallback() {
                @Override
                public void onSuccess(JSONObject response) {
                    // Drops stale replies. If the user types "an" and then "ann", a late reply for
                    // "an" is ignored because search_st is already "ann".
                    if (!jsonObject.optString("name").equals(search_st)) return;
                    activity.search_progress.setVisibility(View.GONE);

                    // Each reply replaces the whole result set rather than appending to it.
                    mainJSONArray = response.optJSONArray("users");
                    peopleFragRecycler = new PeopleFragRecycler(activity, mainJSONArray);
                    recyclerView.setAdapter(peopleFragRecycler);
                }
            }, jsonObject);

        } else {
            // Offline, only a toast is shown and the progress view is left unchanged.
            Toast.makeText(activity, R.string.no_internet, Toast.LENGTH_SHORT).show();
        }
    }
}
