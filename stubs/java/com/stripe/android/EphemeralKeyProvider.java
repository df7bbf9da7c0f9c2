// Stand-in for the billing SDK's EphemeralKeyProvider: the app fetches the customer key through it.
package com.stripe.android;

public interface EphemeralKeyProvider {

    void createEphemeralKey(String apiVersion, EphemeralKeyUpdateListener keyUpdateListener);
}
