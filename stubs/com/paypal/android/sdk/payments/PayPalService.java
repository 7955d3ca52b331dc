/*
 * Stand-in for PayPal's SDK (a payment service, not rebuilt): the service the SDK runs; it does
 * nothing here.
 */
package com.paypal.android.sdk.payments;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class PayPalService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
