/*
 * Shows the user's transaction list in a divided vertical list, fetched from the user's
 * transactions endpoint with the stored access token when the view is created. A loading dialog is
 * opened before the request and closed when the response arrives. The returned transactions array
 * feeds a new adapter, or, when missing or empty, a placeholder layout replaces the list.
 */
package com.app.kolloki.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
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
import com.app.kolloki.activities.StatisticsActivity;
import com.app.kolloki.adapter.IncomeFragRecycler;
import com.app.kolloki.helper.NoInternet;
import com.app.kolloki.helper.SharedHelper;
import com.app.kolloki.helper.Utils;
import com.app.kolloki.helper.VolleyCallback;
import com.app.kolloki.helper.VolleyRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IncomeFragment extends Fragment {

    private RecyclerView recyclerView;
    private StatisticsActivity activity;
    private String accessToken;
    /**
     * Starts as an empty array and is replaced by the response's array, which is null when the key
     * is absent.
     */
    private JSONArray mJsonArray;
    private IncomeFragRecycler incomeFragRecycler;
    private RelativeLayout no_income;

    public IncomeFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_income, container, false);

        // The hosting activity must be a StatisticsActivity, or this cast throws.
        activity = (StatisticsActivity) rootView.getContext();
        recyclerView = (RecyclerView)rootView.findViewById(R.id.rc_income);
        no_income = (RelativeLayout)rootView.findViewById(R.id.no_income_rl);
        mJsonArray = new JSONArray();

        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        recyclerView.addItemDecoration(new DividerItemDecoration(activity, DividerItemDecoration.VERTICAL));

        // The token is read once per view creation and sent with the request.
        accessToken = SharedHelper.getKey(activity, "accessToken");

        getData();

        return rootView;
    }

    private void getData(){

        if (NoInternet.onReceive()) {

            // The dialog opens only when a request is actually made, so the offline branch has
            // nothing to dismiss.
            Utils.showLoading(activity);

            JSONObject jsonObject = new JSONObject();
            try {
                // String concatenation sends a missing token as the text "null".
                jsonObject.put("accessToken", "" + accessToken);

            } catch (JSONException e) {
                e.printStackTrace();
            }

            VolleyRequest.volleyStringPost(activity, ApiCall.showTransactionofUser, new VolleyCallback() {
                @Override
                public void onSuccess(JSONObject response) {

                        // Closed first, so the dialog goes away on both the empty and the filled
                        // result.
                        Utils.dismissLoading();

                    mJsonArray = response.optJSONArray("transactionslist");

                    // A missing key gives null here, so both null and empty show the no-income
                    // layout.
                    if(mJsonArray == null || mJsonArray.length() == 0) {

                        no_income.setVisibility(View.VISIBLE);
                        recyclerView.setVisibility(View.GONE);
                    }
                    else{

                        no_income.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.VISIBLE);

                        // The adapter is built on the array just received, so each load shows only
                        // that response's transactions.
                        incomeFragRecycler = new IncomeFragRecycler(activity,mJsonArray);
                        recyclerView.setAdapter(incomeFragRecycler);

                    }
                }
            }, jsonObject);
        }
        else
            Toast.makeText(activity, R.string.no_internet, Toast.LENGTH_SHORT).show();


    }

}
