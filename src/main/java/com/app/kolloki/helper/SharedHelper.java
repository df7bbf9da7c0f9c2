/*
 * Static helpers that store and read strings and ints in one private preferences file. Writes go
 * through apply, so they reach disk in the background but reads see them at once.
 */
package com.app.kolloki.helper;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedHelper {

    private static final String PREFS = "kolloki_prefs";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static void putKey(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }

    public static String getKey(Context context, String key) {
        // A missing key reads as an empty string, and getInt reads it as 0, so an absent value and
        // a stored empty one look the same.
        return prefs(context).getString(key, "");
    }

    public static void putInt(Context context, String key, int value) {
        prefs(context).edit().putInt(key, value).apply();
    }

    public static int getInt(Context context, String key) {
        return prefs(context).getInt(key, 0);
    }
}
