/*
 * Starts a PayPal payment for an order and asks the server to verify it once PayPal returns. pay
 * logs the order details and launches the PayPal flow through PayPalHelper with the client key
 * from the order's pay info, the order id, a currency derived from the country and the stored
 * amount. The host activity must forward its activity results to onPayPalActivityResult; matching
 * results go to PayPalHelper, which calls back handlePayResult with an order id. Verification
 * outcomes are only logged, and the IPay callback is not used here.
 */
package com.ixnetor.community.mvp.presenter.pay.paypal;

import android.app.Activity;
import android.content.Intent;

import com.ixnetor.community.base.BaseEntity;
import com.ixnetor.community.net.OrderApi;
import com.ixnetor.community.net.RequestCallback;
import com.ixnetor.community.util.AppInfoUtils;
import com.ixnetor.community.util.Logger;
import com.ixnetor.community.entity.pay.YzPayOrderBean;
import com.ixnetor.community.mvp.presenter.pay.IPay;
import com.ixnetor.community.mvp.presenter.pay.IPayOperate;

import pay.paypal.PayResultListener;
import pay.paypal.PayPalHelper;

public class PayPalPayImpl implements IPayOperate, PayResultListener {
    private static final String TAG = "paypal";
    private String mAmount;
    private int mCountry;
    private int mRequestCode;

    /**
     * requestCode must match the one seen in onPayPalActivityResult. The country is turned into a
     * currency by PayPalHelper.getCurrencyCode. The amount is passed on as given.
     */
    public PayPalPayImpl(String amount, int country, int requestCode) {
        this.mAmount = amount;
        this.mCountry = country;
        this.mRequestCode = requestCode;
    }

    @Override
    public void pay(Activity activity, IPay iPay, YzPayOrderBean yzPayOrderBean) {
        // A null order makes pay do nothing, with no callback.
        if (yzPayOrderBean != null) {
            final String payInfo = yzPayOrderBean.getPayInfo().getPayInfo();
            final String orderId = yzPayOrderBean.getOrderId();

            Logger.logWithTag(TAG, "payInfo->" + payInfo);
            Logger.logWithTag(TAG, "orderId->" + orderId);
            Logger.logWithTag(TAG, "mAmount->" + mAmount);
            Logger.logWithTag(TAG, "clientId->" + yzPayOrderBean.getPayInfo().getKey());

            PayPalHelper.startPayment(activity, mRequestCode, yzPayOrderBean.getPayInfo().getKey(), orderId,
                    PayPalHelper.getCurrencyCode(mCountry), mAmount);
        }

    }

    public void onPayPalActivityResult(int requestCode, int resultCode, Intent data, Activity activity) {
        // Results carrying other request codes are passed over, so other flows on the same
        // activity are left alone.
        if (requestCode == mRequestCode) {
            PayPalHelper.handleActivityResult(resultCode, data, activity, this);
        }
    }

    @Override
    public void handlePayResult(String orderId, Activity activity) {
        RequestCallback<BaseEntity.Result> requestCallback = new RequestCallback<BaseEntity.Result>() {
            @Override
            public void mainThreadOnSuccess(BaseEntity.Result entity) {
                // A code of 1 counts as verified; any other code is only logged.
                if (entity.getCode() != 1) {
                    Logger.logWithTag("PayPalUtils", "verify fail -> " + entity.getCode());
                }
            }

            @Override
            public void mainThreadOnFail() {
                Logger.logWithTag("PayPalUtils", "verify fail -> mainThreadOnFail");
            }
        };
        // Sends the order id together with the app info gathered by AppInfoUtils.
        OrderApi.verifyPayPalOrder(orderId, AppInfoUtils.getAppInfo(), requestCallback);
    }
}
