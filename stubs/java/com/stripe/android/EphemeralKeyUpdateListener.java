// Stand-in for the billing SDK's EphemeralKeyUpdateListener: hears the outcome of a key request.
package com.stripe.android;

public interface EphemeralKeyUpdateListener {

    void onKeyUpdate(String rawKey);

    void onKeyUpdateFailure(int responseCode, String message);
}
