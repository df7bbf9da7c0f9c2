/*
 * Single-method callback for a bottom-reached event, passed an int named lastID.
 */
package com.app.kolloki.helper;

@SuppressWarnings("ALL")
public interface OnBottomReachedListener {

    public void onBottomReached(int lastID);

}
