// Stand-in for the billing SDK's Customer: a customer with no saved card.
package com.stripe.android.model;

public class Customer {

    public String getDefaultSource() {
        return null;
    }

    public CustomerSource getSourceById(String sourceId) {
        return null;
    }
}
