/*
 * Stand-in for the Play Store's billing service (an app store, not rebuilt). It supports in-app
 * billing, owns nothing (it answers unpaid), gives a buy intent that opens the store's purchase
 * screen, and answers ITEM_NOT_OWNED to consuming any token.
 */
package com.android.vending.billing;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import java.util.ArrayList;

public class InAppBillingService extends Service {
    private static final int RESULT_OK = 0;
    private static final int RESULT_BILLING_UNAVAILABLE = 3;
    private static final int RESULT_ITEM_NOT_OWNED = 8;

    @Override
    public IBinder onBind(Intent intent) {
        return new IInAppBillingService.Stub() {
            @Override
            public int isBillingSupported(int apiVersion, String packageName, String type) {
                // Subscriptions ("subs") get BILLING_UNAVAILABLE here, unlike the Play Store,
                // which supports them from API version 3.
                return apiVersion >= 3 && "inapp".equals(type) ? RESULT_OK : RESULT_BILLING_UNAVAILABLE;
            }

            @Override
            public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type,
                                       String developerPayload) {
                Intent purchaseScreen = new Intent("com.android.vending.billing.PURCHASE")
                        .setPackage("com.android.vending")
                        .putExtra("packageName", packageName)
                        .putExtra("sku", sku)
                        .putExtra("developerPayload", developerPayload);
                Bundle answer = new Bundle();
                // Any sku and type get OK here, unlike the Play Store, which refuses a product it
                // does not list.
                answer.putInt("RESPONSE_CODE", RESULT_OK);
                answer.putParcelable("BUY_INTENT", PendingIntent.getActivity(InAppBillingService.this, 0,
                        purchaseScreen, PendingIntent.FLAG_IMMUTABLE));
                return answer;
            }

            @Override
            public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
                Bundle answer = new Bundle();
                answer.putInt("RESPONSE_CODE", RESULT_OK);
                answer.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<String>());
                answer.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", new ArrayList<String>());
                return answer;
            }

            @Override
            public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
                return RESULT_ITEM_NOT_OWNED;
            }
        };
    }
}
