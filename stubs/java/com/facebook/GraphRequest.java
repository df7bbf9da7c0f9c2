// Stand-in for the sign-in SDK's GraphRequest: the "me" request answers a stand-in profile on the main thread.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

public class GraphRequest {

    private static final String PICTURE_URL = "data:image/png;base64,"
            + "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAIAAACQd1PeAAAADElEQVR4nGNoaGgAAAMEAYFL09IQAAAAAElFTkSuQmCC";

    private final AccessToken accessToken;
    private final GraphJSONObjectCallback callback;
    private Bundle parameters = new Bundle();

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private GraphRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        this.accessToken = accessToken;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, callback);
    }

    public void setParameters(Bundle parameters) {
        // The stored parameters are never read, so requested fields have no effect; the real SDK
        // sends them to the Graph API, while this stub always answers the same fixed profile
        // without any network call.
        this.parameters = parameters;
    }

    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                JSONObject me = accessToken == null ? null : profile();
                callback.onCompleted(me, new GraphResponse(me));
            }
        });
    }

    private static JSONObject profile() {
        try {
            JSONObject me = new JSONObject();
            me.put("id", "100000000000001");
            me.put("name", "Stand-in User");
            me.put("email", "standin.user@example.com");
            me.put("picture", new JSONObject().put("data", new JSONObject().put("url", PICTURE_URL)));
            return me;
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }
}
