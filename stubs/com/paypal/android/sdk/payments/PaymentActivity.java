/*
 * Stand-in for PayPal's SDK (a payment service, not rebuilt): the checkout screen. It never pays:
 * it finishes with RESULT_CANCELED, or with 2 when its intent lacks the configuration or the
 * payment.
 */
package com.paypal.android.sdk.payments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class PaymentActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        setResult(intent.hasExtra("com.paypal.android.sdk.paypalConfiguration")
                && intent.hasExtra("com.paypal.android.sdk.payment") ? RESULT_CANCELED : 2);
        finish();
    }
}
