/*
 * Launches StartActivity from anywhere, using the application context captured once at class load.
 */
package com.app.kolloki.helper;

import android.content.Context;
import android.content.Intent;

import com.app.kolloki.activities.StartActivity;

public class InvalidAccessToken {
    private static Context context=MyApp.getContext();

    public static void getToStart()
    {
        Intent i=new Intent(context, StartActivity.class);
        // Required because the context is not an activity.
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(i);
    }


}
