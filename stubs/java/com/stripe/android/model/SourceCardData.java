// Stand-in for the billing SDK's SourceCardData: brand and last four digits of a card.
package com.stripe.android.model;

public class SourceCardData {

    private final String brand;
    private final String last4;

    SourceCardData(String brand, String last4) {
        this.brand = brand;
        this.last4 = last4;
    }

    public String getBrand() {
        return brand;
    }

    public String getLast4() {
        return last4;
    }
}
