/*
 * Searches categories by name as the user types into the host SearchActivity's search field and
 * shows the matching tags in a list. Each non-empty change of the text posts the lowercased,
 * trimmed query with the access token to the category search endpoint; the callback discards
 * answers for queries that are no longer current, then swaps in a new adapter built from the
 * response's "tags" array.
 */
package com.app.kolloki.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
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
import com.app.kolloki.adapter.CategoryFragRecycler;
import com.app.kolloki.helper.NoInternet;
import com.app.kolloki.helper.SharedHelper;
import com.app.kolloki.helper.VolleyCallback;
import com.app.kolloki.helper.VolleyRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CategoryFragment extends Fragment {

    private RecyclerView recyclerView;
    private SearchActivity activity;
    private String search_st, accessToken;

    private CategoryFragRecycler categoryFragRecycler;

    private JSONArray mainJSONArray;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_category, container, false);
        // The hosting context must be a SearchActivity, since its search field and progress view
        // are used directly; any other host fails on this cast.
        activity = (SearchActivity) view.getContext();

        recyclerView = (RecyclerView) view.findViewById(R.id.frag_category_rc);

        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        recyclerView.addItemDecoration(new DividerItemDecoration(activity, DividerItemDecoration.VERTICAL));

        mainJSONArray = new JSONArray();
        accessToken = SharedHelper.getKey(activity, "accessToken");

        //search again whenever the query text changes
        activity.search_et.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable s) {
                search_st = s.toString().toLowerCase().trim();
                // Clearing the field sends nothing, so the last results stay on screen.
                if(search_st.length() != 0)
                    getData();
            }
        });

        return view;
    }

    private void getData(){

        // Offline, only a toast is shown; the progress view is not touched.
        if (NoInternet.onReceive()) {
            activity.search_progress.setVisibility(View.VISIBLE);

            // Final so the callback can read back the query it was sent with.
            final JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("accessToken", ""+accessToken);
                jsonObject.put("name", ""+search_st);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            VolleyRequest.volleyStringPost(activity, ApiCall.searchCategory, new VolleyCallback() {
                @Override
                public void onSuccess(JSONObject response) {

                    // Drops out-of-order replies: typing "a" then "ab" sends two requests, and if
                    // the "a" answer arrives after search_st became "ab", the names differ and it
                    // is ignored, leaving the progress visible until the "ab" answer lands.
                    if (!jsonObject.optString("name").equals(search_st)) return;
                    activity.search_progress.setVisibility(View.GONE);
                    mainJSONArray = response.optJSONArray("tags");
                    categoryFragRecycler = new CategoryFragRecycler(activity, mainJSONArray);
                    recyclerView.setAdapter(categoryFragRecycler);

                }
            }, jsonObject);
        } else {
            Toast.makeText(activity, R.string.no_internet, Toast.LENGTH_SHORT).show();
        }

    }
}
