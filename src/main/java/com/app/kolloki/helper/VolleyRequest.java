/*
 * Sends JSON requests through Volley and sorts each JSON reply into a success callback, a toast,
 * or a forced logout. Both methods apply the same reply rule. A reply with no "error" field, or
 * with "error" equal to "false" in any letter case, goes to the VolleyCallback. Otherwise the
 * server's message is toasted, and the message "Invalid Access Token" wipes the stored login keys
 * and restarts at WelcomeActivity. Network or HTTP failures only dismiss the loading indicator and
 * show a generic toast, so callers are told only about successes.
 */
package com.app.kolloki.helper;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.app.kolloki.R;
import com.app.kolloki.activities.WelcomeActivity;

import org.json.JSONObject;

public class VolleyRequest {


  /**
   * Posts jsonObject as the request body; the method returns at once and the outcome arrives later
   * through the two listeners below.
   */
  public static void volleyStringPost(final Context context, String URL, final VolleyCallback backCall, final JSONObject jsonObject) {

    final JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, URL, jsonObject, new Response.Listener<JSONObject>() {
      @Override
      public void onResponse(JSONObject response) {
        // Runs before any branch so the loading indicator closes on every reply, including replies
        // that end in a toast or a logout.
        Utils.dismissLoading();

        if (response.has("error")) {
          // optString yields the text form of the value, so both a boolean false and the string
          // "FALSE" pass; for example {"error":true,"message":"Bad input"} skips the callback and
          // toasts "Bad input".
          if (response.optString("error").equalsIgnoreCase("false")) {
            backCall.onSuccess(response);
          } else {
            // error_message takes priority over message when both exist; if neither exists the
            // reply is dropped with no toast and no callback.
            if (response.has("error_message")) {
              Toast.makeText(context, response.optString("error_message"), Toast.LENGTH_SHORT).show();
            } else if (response.has("message")) {
              if (response.optString("message").equalsIgnoreCase("Invalid Access Token")) {
                // Session expired: clear stored login data and return to the welcome screen
                Toast.makeText(context, R.string.invalid_access, Toast.LENGTH_SHORT).show();
                Intent intent = new Intent(context, WelcomeActivity.class);
                SharedHelper.putKey(context, "name_login", " ");
                SharedHelper.putKey(context, "email_login", " ");
                SharedHelper.putKey(context, "pwd_login", " ");
                SharedHelper.putKey(context, "accessToken", " ");
                SharedHelper.putKey(context, "myImage", " ");
                SharedHelper.putKey(context, "userId", " ");
                SharedHelper.putKey(context, "splash", "loggedOut");
                SharedHelper.putKey(context, "facebook", "null");
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // setFlags replaces the CLEAR_TOP flag added just above, so the intent carries
                // only NEW_TASK and CLEAR_TASK, which start the welcome screen as a new task with
                // the existing back stack removed; NEW_TASK also lets a non-activity context start
                // it.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                context.startActivity(intent);
              } else {
                Toast.makeText(context, response.optString("message"), Toast.LENGTH_SHORT).show();
              }
            }
          }
        } else {
          backCall.onSuccess(response);
        }


      }
    }, new Response.ErrorListener() {
      @Override
      public void onErrorResponse(VolleyError error) {
        Utils.dismissLoading();
        Toast.makeText(context, R.string.nw_error, Toast.LENGTH_SHORT).show();
      }
    });

    // Sets a 5000 ms initial timeout with Volley's default retry count and backoff multiplier;
    // with those defaults of one retry and multiplier 1, the retry waits 5000 + 5000 = 10000 ms.
    jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5000,   DefaultRetryPolicy.DEFAULT_MAX_RETRIES,   DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
    VolleyQueue.getInstance(context).addToRequestQueue(jsonObjectRequest);
  }

  /**
   * Handles replies exactly as volleyStringPost does, but sends no body and keeps Volley's default
   * retry policy instead of the 5000 ms timeout.
   */
  public static void volleyStringGet(final Context context, String URL, final VolleyCallback backCall) {
    final JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, URL, null, new Response.Listener<JSONObject>() {
      @Override
      public void onResponse(JSONObject response) {
        Utils.dismissLoading();
        if (response.has("error")) {
          if (response.optString("error").equalsIgnoreCase("false")) {
            backCall.onSuccess(response);
          } else {
            if (response.has("error_message")) {
              Toast.makeText(context, response.optString("error_message"), Toast.LENGTH_SHORT).show();
            } else if (response.has("message")) {
              if (response.optString("message").equalsIgnoreCase("Invalid Access Token")) {
                // Session expired: clear stored login data and return to the welcome screen
                Toast.makeText(context, R.string.invalid_access, Toast.LENGTH_SHORT).show();
                Intent intent = new Intent(context, WelcomeActivity.class);
                SharedHelper.putKey(context, "name_login", " ");
                SharedHelper.putKey(context, "email_login", " ");
                SharedHelper.putKey(context, "pwd_login", " ");
                SharedHelper.putKey(context, "accessToken", " ");
                SharedHelper.putKey(context, "myImage", " ");
                SharedHelper.putKey(context, "userId", " ");
                SharedHelper.putKey(context, "splash", "loggedOut");
                SharedHelper.putKey(context, "facebook", "null");
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                context.startActivity(intent);
              } else {
                Toast.makeText(context, response.optString("message"), Toast.LENGTH_SHORT).show();
              }
            }
          }
        } else {
          backCall.onSuccess(response);
        }


      }
    }, new Response.ErrorListener() {
      @Override
      public void onErrorResponse(VolleyError error) {
        Utils.dismissLoading();
        Toast.makeText(context, R.string.nw_error, Toast.LENGTH_SHORT).show();
      }
    });

    VolleyQueue.getInstance(context).addToRequestQueue(jsonObjectRequest);
  }






}
