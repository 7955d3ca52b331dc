/*
 * Starts an Alipay payment for an order and reports its outcome to the IPay callback. pay hands
 * the order's pay string to the SDK PayTask on a new background thread, because that call blocks
 * until the user finishes. The raw result string is then sent as a PAY_SDK_INFORM message to a
 * Handler on the main looper, which parses it and calls onPaySuccess or onPayFail. A null order
 * does nothing and never calls back.
 */
package com.ixnetor.community.mvp.presenter.pay.alipay;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.alipay.sdk.app.PayTask;
import com.ixnetor.community.R;
import com.ixnetor.community.entity.pay.YzPayOrderBean;
import com.ixnetor.community.mvp.presenter.pay.IPay;
import com.ixnetor.community.mvp.presenter.pay.IPayOperate;

import pay.alipay.AlipayResult;

public class AlipayPayImpl implements IPayOperate{
    @Override
    public void pay(Activity context, IPay payActivity, YzPayOrderBean orderBean) {
        if (orderBean != null){
            // orderBean.getPayInfo() must be non-null; it is dereferenced here, before the try
            // block.
            final String payInfo = orderBean.getPayInfo().getPayInfo();
            try {
                Runnable payRunnable = new Runnable() {
                    @Override
                    public void run() {
                        final PayTask alipay = new PayTask(context);
                        // Blocks this worker thread until the Alipay flow returns its result
                        // string.
                        String result = alipay.pay(payInfo, true);
                        Message msg = new Message();
                        msg.what = PAY_SDK_INFORM;
                        msg.obj = result;
                        // A new Handler is built for each result. Binding it to the application's
                        // main looper makes handleMessage, and so the IPay callbacks, run on the
                        // UI thread.
                        generateAlipayCallbackHandler(context, payActivity).sendMessage(msg);
                    }
                };
                // 在子线程中调起支付宝支付
                Thread payThread = new Thread(payRunnable);
                payThread.start();

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    protected static final int PAY_SDK_INFORM = 1;
    private Handler generateAlipayCallbackHandler(final Activity context, final IPay payActivity) {
        return new Handler(context.getApplicationContext().getMainLooper())
        {
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case PAY_SDK_INFORM:
                        AlipayResult payResult = new AlipayResult((String) msg.obj);
                        payResult.getResult();
                        String resultStatus = payResult.getResultStatus();
                        // 判断resultStatus 为“9000”则代表支付成功
                        if (TextUtils.equals(resultStatus, "9000")) {
                            payActivity.onPaySuccess();
                        } else {
                            // “8000”代表支付结果还在等待确认
                            if (TextUtils.equals(resultStatus, "8000")) {
                                // A pending status is reported through onPayFail with its own
                                // message, never through onPaySuccess.
                                payActivity.onPayFail(context.getString(R.string.request_pay_dispose));
                            } else {
                                // 其他值判断为支付失败
                                payActivity.onPayFail(context.getString(R.string.alipay_pay_fail) + payResult.getMemo());
                            }
                        }
                        break;
                    default:
                        break;
                }

            }
        };
    }

}
