/*
 * Success-only callback that receives the server response as a JSONObject.
 */
package com.app.kolloki.helper;

import org.json.JSONObject;

public interface VolleyCallback {
    void onSuccess(JSONObject response);
}
