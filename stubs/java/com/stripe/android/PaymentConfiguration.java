// Stand-in for the billing SDK's PaymentConfiguration: keeps the publishable key.
package com.stripe.android;

public class PaymentConfiguration {

    private static String publishableKey;

    public static void init(String key) {
        publishableKey = key;
    }
}
