/*
 * Reports network connectivity in two ways. As a broadcast receiver, it pushes each change to one
 * static listener. As a static check, callers can poll it before making a request.
 */
package com.app.kolloki.helper;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NoInternet extends BroadcastReceiver {

    // Notified whenever the connectivity state changes
    public static ConnectivityListener connectivityListener;

    /**
     * With no listener registered, the result is computed and dropped. Only one listener is held,
     * and assigning a new one replaces the old.
     */
    @Override
    public void onReceive(Context context, Intent intent) {

        ConnectivityManager cn = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = null;
        if (cn != null) {
            netInfo = cn.getActiveNetworkInfo();
        }

        // No active network yields a null netInfo, which counts as disconnected.
        boolean isConnected = netInfo != null && netInfo.isConnected();
        if(connectivityListener != null) {
            connectivityListener.onNetworkConnectionChanged(isConnected);
        }

    }

    /**
     * Same check as the receiver, but through the application context, so it needs no arguments;
     * NewPasswordDialog calls it before sending.
     */
    public static boolean onReceive() {
        ConnectivityManager cn = (ConnectivityManager) MyApp.getContext().getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = null;
        if (cn != null) {
            netInfo = cn.getActiveNetworkInfo();
        }

        boolean isConnected = netInfo != null && netInfo.isConnected();

        return isConnected;
    }

    /**
     * Connectivity Listener Interface used for the communication between
     * Broadcast receiver and Activity
     */
    public interface ConnectivityListener {
        void onNetworkConnectionChanged(boolean isConnected);
    }
}
