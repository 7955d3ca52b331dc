/*
 * Stand-in for PayPal's SDK (a payment service, not rebuilt): the checkout screen. It never pays:
 * it finishes with RESULT_CANCELED, or with RESULT_EXTRAS_INVALID when its intent lacks the
 * configuration or the payment.
 */
package com.paypal.android.sdk.payments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class PaymentActivity extends Activity {
    public static final int RESULT_EXTRAS_INVALID = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        setResult(intent.hasExtra("com.paypal.android.sdk.paypalConfiguration")
                && intent.hasExtra("com.paypal.android.sdk.payment") ? RESULT_CANCELED : RESULT_EXTRAS_INVALID);
        finish();
    }
}
