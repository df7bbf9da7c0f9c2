/*
 * Obtains a Stripe ephemeral key by posting the requested API version and the stored login email
 * through the Retrofit-built StripeService. The request runs on the IO scheduler and its result is
 * delivered on the Android main thread. There the raw response text goes to Stripe's
 * EphemeralKeyUpdateListener, and the same text, or an error message, is echoed to the
 * ProgressListener. Each request's subscription is kept in compositeSubscription.
 */
package com.app.kolloki.stripe;

import android.support.annotation.NonNull;
import android.support.annotation.Size;

import com.app.kolloki.helper.MyApp;
import com.app.kolloki.helper.SharedHelper;
import com.stripe.android.EphemeralKeyProvider;
import com.stripe.android.EphemeralKeyUpdateListener;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Retrofit;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

/**
 * Example implementation of {@link EphemeralKeyProvider} of how the Ephemeral Key can be
 * generated from a base_url.
 */

public class ExampleEphemeralKeyProvider implements EphemeralKeyProvider  {

  @NonNull private ProgressListener progressListener;
  @NonNull private CompositeSubscription compositeSubscription;
  @NonNull private StripeService stripeService;

  /**
   * Receives either the raw key response or a failure message as plain text, with no flag to tell
   * the two apart.
   */
  public interface ProgressListener {
    void onStringResponse(String string);
  }

  public ExampleEphemeralKeyProvider(@NonNull ProgressListener progressListener) {
    final Retrofit retrofit = RetrofitFactory.getInstance();
    stripeService = retrofit.create(StripeService.class);
    compositeSubscription = new CompositeSubscription();
    this.progressListener = progressListener;
  }

  @Override
  public void createEphemeralKey(@NonNull @Size(min = 4) final String apiVersion,
                                 @NonNull final EphemeralKeyUpdateListener keyUpdateListener) {
    Map<String, String> apiParamMap = new HashMap<>();
    apiParamMap.put("stripe_version", apiVersion);
    // If the stored email is null, the string concatenation sends the literal text "null".
    apiParamMap.put("email",  SharedHelper.getKey(MyApp.getContext(),"email_login")+"");

    compositeSubscription.add(stripeService.createEphemeralKey(apiParamMap)
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new Action1<ResponseBody>() {
          @Override
          public void call(ResponseBody responseBody) {
            try {
              // string() reads and consumes the whole body, so it is read once into rawKey and
              // that same text is passed to both listeners.
              String rawKey = responseBody.string();
              keyUpdateListener.onKeyUpdate(rawKey);
              progressListener.onStringResponse(rawKey);
            } catch (IOException e) {
              keyUpdateListener.onKeyUpdateFailure(0, e.getMessage());
              progressListener.onStringResponse(e.getMessage());
            } catch (Exception e) {
              e.printStackTrace();
            }
          }
        }, new Action1<Throwable>() {
          @Override
          public void call(Throwable throwable) {
            // Both listeners get the failure message.
            keyUpdateListener.onKeyUpdateFailure(0, throwable.getMessage());
            progressListener.onStringResponse(throwable.getMessage());
          }
        }));
  }
}
