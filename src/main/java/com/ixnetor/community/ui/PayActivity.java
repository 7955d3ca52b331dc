/*
 * Picks a payment implementation from the intent's pay_type extra, starts it with the parsed order
 * and shows the outcome as a toast. PayPal and Google Play finish through onActivityResult: every
 * result goes to the GooglePayManager singleton, and also to the PayPal implementation when one
 * was made. onDestroy calls dispose on that singleton whichever pay type was used.
 */
package com.ixnetor.community.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.ixnetor.community.R;
import com.ixnetor.community.entity.pay.YzPayOrderBean;
import com.ixnetor.community.mvp.presenter.pay.IPay;
import com.ixnetor.community.mvp.presenter.pay.IPayOperate;
import com.ixnetor.community.mvp.presenter.pay.alipay.AlipayPayImpl;
import com.ixnetor.community.mvp.presenter.pay.googlepay.GooglePayImpl;
import com.ixnetor.community.mvp.presenter.pay.paypal.PayPalPayImpl;
import com.ixnetor.community.mvp.presenter.pay.wechat.WeChatPayImpl;
import com.ixnetor.community.util.JsonUtils;
import com.ixnetor.community.util.ResourceUtils;
import com.ixnetor.community.util.ToastUtils;

import pay.googlepay.GooglePayManager;

/**
 * Pays the order given in the intent: extras pay_type (alipay, wechat, paypal, googlepay),
 * order (the server's order JSON), product_id (Google Play), amount and country (PayPal).
 */
public class PayActivity extends FragmentActivity implements IPay {
    /**
     * Request code handed to PayPalPayImpl for the activity it starts.
     */
    public static final int PAYPAL_REQUEST_CODE = 2;
    /**
     * Set only in the PayPal case, so onActivityResult forwards to it only then; null for other
     * pay types.
     */
    private PayPalPayImpl mPayPalPay;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // Parsed before the pay type is checked; a missing order extra gives null from Gson, and
        // that null is passed on to pay.
        YzPayOrderBean order = JsonUtils.fromJson(YzPayOrderBean.class, intent.getStringExtra("order"));
        IPayOperate payOperate;
        // A switch on a null String throws, so String.valueOf turns a missing extra into the text
        // null, which falls to default.
        switch (String.valueOf(intent.getStringExtra("pay_type"))) {
            case "alipay":
                payOperate = new AlipayPayImpl();
                break;
            case "wechat":
                payOperate = new WeChatPayImpl();
                break;
            case "paypal":
                // The country extra defaults to 0 when absent.
                payOperate = mPayPalPay = new PayPalPayImpl(intent.getStringExtra("amount"),
                        intent.getIntExtra("country", 0), PAYPAL_REQUEST_CODE);
                break;
            case "googlepay":
                payOperate = new GooglePayImpl(intent.getStringExtra("product_id"));
                break;
            // An unknown or missing type returns without paying, without feedback and without a
            // content view.
            default:
                return;
        }
        // The activity is passed twice: as the Activity the provider starts from and as the IPay
        // that hears the outcome.
        payOperate.pay(this, this, order);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarded whatever the request code, so this call runs for PayPal results as well.
        GooglePayManager.getInstance().handleActivityResult(requestCode, resultCode, data);
        if (mPayPalPay != null) {
            mPayPalPay.onPayPalActivityResult(requestCode, resultCode, data, this);
        }
    }

    @Override
    protected void onDestroy() {
        // Called before super.onDestroy on every destroy, including when setup never completed.
        GooglePayManager.getInstance().dispose();
        super.onDestroy();
    }

    @Override
    public void onPaySuccess() {
        // The text comes through App.get, so it is read from the application rather than from this
        // activity.
        ToastUtils.show(ResourceUtils.getString(R.string.recharge_suc));
    }

    @Override
    public void onPayFail(String msg) {
        ToastUtils.show(msg);
    }
}
