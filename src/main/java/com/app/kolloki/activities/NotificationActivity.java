/*
 * Shows the signed-in user's notifications in a list, fetched in one server request when the
 * screen opens. onCreate sets up the list and starts getData, whose callback stores the server's
 * notification count and either fills the adapter or shows an empty-state view. A
 * NotifyEvent(false) is posted on the default EventBus as soon as the request is started, without
 * waiting for its response.
 */
package com.app.kolloki.activities;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.app.kolloki.EventBus.NotifyEvent;
import com.app.kolloki.R;
import com.app.kolloki.helper.ApiCall;
import com.app.kolloki.adapter.NotificationActRecycler;
import com.app.kolloki.helper.NoInternet;
import com.app.kolloki.helper.SharedHelper;
import com.app.kolloki.helper.Utils;
import com.app.kolloki.helper.VolleyCallback;
import com.app.kolloki.helper.VolleyRequest;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class NotificationActivity extends AppCompatActivity {
    private String accessToken;
    private RecyclerView recyclerView;
    private NotificationActRecycler notificationActRecycler;
    /**
     * Empty-state view, shown in place of the list when the server returns no notifications.
     */
    private RelativeLayout notify_list;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the context with Calligraphy so that the inflated views get its font handling.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification);
        notify_list = findViewById(R.id.no_list_notification);
        RelativeLayout back_rl = findViewById(R.id.toolbar_back);
        TextView tool_title = findViewById(R.id.toolbar_title);
        recyclerView = findViewById(R.id.act_notify_rc);
        // Vertical list with a divider between rows.
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        accessToken = SharedHelper.getKey(NotificationActivity.this, "accessToken");
        tool_title.setText(R.string.notify);
        getData();
        // Posted right after the request is started, so subscribers get it even if the fetch fails
        // or there is no connection.
        EventBus.getDefault().post(new NotifyEvent(false));
        back_rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }

    private void getData() {
        if (NoInternet.onReceive()) {
            Utils.showLoading(this);
            JSONObject jsonObject = new JSONObject();
            try {
                // The stored access token is the only request field; it is sent as "null" if none
                // was saved.
                jsonObject.put("accessToken", "" + accessToken);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            VolleyRequest.volleyStringPost(this, ApiCall.notify, new VolleyCallback() {
                @Override
                public void onSuccess(JSONObject response) {
                    Utils.dismissLoading();
                    // optInt stores 0 when "notificationCount" is missing from the response.
                    SharedHelper.putInt(NotificationActivity.this, "notifyCount", response.optInt("notificationCount"));
                    JSONArray jsonA = response.optJSONArray("notify");
                    // A missing or empty "notify" array shows the empty-state view; otherwise a
                    // new adapter is built over the whole array each time.
                    if (jsonA == null || jsonA.length() == 0) {
                        notify_list.setVisibility(View.VISIBLE);
                        recyclerView.setVisibility(View.GONE);
                    } else {
                        notify_list.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.VISIBLE);
                        notificationActRecycler = new NotificationActRecycler(NotificationActivity.this, jsonA);
                        recyclerView.setAdapter(notificationActRecycler);
                    }
                }
            }, jsonObject);
        } else
            Toast.makeText(this, R.string.no_internet, Toast.LENGTH_SHORT).show();
    }
}
