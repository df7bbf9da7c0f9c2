/*
 * Lazily builds one shared Retrofit client on the app's base URL with the RxJava call adapter, so
 * service interfaces can return observables; synchronized so it is built only once.
 */
package com.app.kolloki.stripe;

import com.app.kolloki.helper.ApiCall;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;

public class RetrofitFactory {

    private static Retrofit retrofit;

    public static synchronized Retrofit getInstance() {
        if (retrofit == null) {
            retrofit = new Retrofit.Builder()
                    .baseUrl(ApiCall.baseUrl)
                    .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                    .build();
        }
        return retrofit;
    }
}
