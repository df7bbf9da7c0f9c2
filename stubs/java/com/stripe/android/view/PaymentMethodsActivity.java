// Stand-in for the billing SDK's PaymentMethodsActivity: shows that there is no payment method and returns no card.
package com.stripe.android.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

public class PaymentMethodsActivity extends Activity {

    public static final String EXTRA_SELECTED_PAYMENT = "selected_payment";

    public static Intent newIntent(Context context) {
        return new Intent(context, PaymentMethodsActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView textView = new TextView(this);
        textView.setText("No payment method");
        textView.setGravity(Gravity.CENTER);
        setContentView(textView);
        setResult(RESULT_CANCELED);
    }
}
