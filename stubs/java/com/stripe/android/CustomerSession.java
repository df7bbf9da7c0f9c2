// Stand-in for the billing SDK's CustomerSession: gets a key through the provider, then reports a customer with no card.
package com.stripe.android;

import com.stripe.android.model.Customer;

/**
 * Keeps one session that wraps the key provider. Retrieving the customer asks for a key, ignores
 * it and reports a blank Customer, unlike Stripe, which fetches the real customer.
 */
public class CustomerSession {

    private static final String API_VERSION = "2017-06-05";
    private static CustomerSession instance;

    private final EphemeralKeyProvider keyProvider;

    public interface CustomerRetrievalListener {
        void onCustomerRetrieved(Customer customer);

        void onError(int errorCode, String errorMessage);
    }

    private CustomerSession(EphemeralKeyProvider keyProvider) {
        this.keyProvider = keyProvider;
    }

    public static void initCustomerSession(EphemeralKeyProvider keyProvider) {
        instance = new CustomerSession(keyProvider);
    }

    public static CustomerSession getInstance() {
        return instance;
    }

    public void retrieveCurrentCustomer(final CustomerRetrievalListener listener) {
        keyProvider.createEphemeralKey(API_VERSION, new EphemeralKeyUpdateListener() {
            @Override
            public void onKeyUpdate(String rawKey) {
                listener.onCustomerRetrieved(new Customer());
            }

            @Override
            public void onKeyUpdateFailure(int responseCode, String message) {
                listener.onError(responseCode, message);
            }
        });
    }
}
