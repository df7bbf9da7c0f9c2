// Stand-in for the billing SDK's CustomerSource: wraps a Source.
package com.stripe.android.model;

public class CustomerSource {

    private final Source source;

    CustomerSource(Source source) {
        this.source = source;
    }

    public Source asSource() {
        return source;
    }
}
