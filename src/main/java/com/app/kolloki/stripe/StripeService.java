package com.app.kolloki.stripe;

import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

import rx.Observable;

/**
 * Retrofit interface that creates the EphemeralKey when called from the
 * {@link ExampleEphemeralKeyProvider}.
 */


public interface StripeService {

  /**
   * Create ephemeral key.
   *
   * @param options the form fields sent with the request
   * @return the observable
   */
  @FormUrlEncoded
  @POST("ephemeralKeyGen")
  Observable<ResponseBody> createEphemeralKey(@FieldMap Map<String, String> options);

}
