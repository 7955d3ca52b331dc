/*
 * Stand-in for Alipay's SDK (a payment service, not rebuilt). It never pays: an empty order info
 * answers 4000, any other answers 6001 (cancelled by the user), in Alipay's answer format.
 */
package com.alipay.sdk.app;

import android.app.Activity;
import android.text.TextUtils;

public class PayTask {
    public PayTask(Activity activity) {
    }

    public String pay(String orderInfo, boolean isShowPayLoading) {
        if (TextUtils.isEmpty(orderInfo)) {
            return "resultStatus={4000};result={};memo={order info is empty}";
        }
        return "resultStatus={6001};result={};memo={cancelled by the user}";
    }
}
