/*
 * Turns a failed Volley request into a short toast chosen by HTTP status, using the application
 * context so no screen is needed.
 */
package com.app.kolloki.helper;

import android.content.Context;

import com.android.volley.VolleyError;
import com.app.kolloki.R;

class VolleyErrorHandler {

    private static String TAG = VolleyErrorHandler.class.getSimpleName();

    static void handle(String url, VolleyError volleyError) {
        Context context = MyApp.getContext();
        try {
            // A null networkResponse means no HTTP reply arrived at all, as with a dropped
            // connection, so the network-error text is shown.
            if (volleyError.networkResponse == null) {
                Utils.toast(context, context.getResources().getString(R.string.nw_error));
            } else if (volleyError.networkResponse.statusCode == 500) {
                Utils.toast(context, context.getResources().getString(R.string.error_internal));
            } else if (volleyError.networkResponse.statusCode == 401) {
                Utils.toast(context, context.getResources().getString(R.string.error_auth));
            } else if (volleyError.networkResponse.statusCode == 503) {
                Utils.toast(context, context.getResources().getString(R.string.error_service));
            } else if (volleyError.networkResponse.statusCode == 404) {
                Utils.toast(context, context.getResources().getString(R.string.not_found));
            } else if (volleyError.networkResponse.statusCode == 400) {
                Utils.toast(context, context.getResources().getString(R.string.error_bad));
            } else {
                Utils.toast(context, context.getResources().getString(R.string.error));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
