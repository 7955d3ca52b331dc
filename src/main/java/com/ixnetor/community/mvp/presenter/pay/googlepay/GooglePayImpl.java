/*
 * Runs a Google Play in-app purchase and has the server verify each purchase. pay checks for Play
 * services and a signed-in Google account, re-verifies purchases saved locally in earlier runs,
 * then initialises GooglePayManager with the order's key; once set-up finishes, the purchase
 * starts two seconds later. Each finished purchase is consumed, saved through PurchaseSaveHelper
 * and verified, and only a successful server reply removes it from storage, so unverified
 * purchases are sent again on the next pay. Network failures retry every two seconds, with one
 * counter shared across all purchases.
 */
package com.ixnetor.community.mvp.presenter.pay.googlepay;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.google.gson.Gson;
import com.ixnetor.community.R;
import com.ixnetor.community.base.BaseEntity;
import com.ixnetor.community.net.OrderApi;
import com.ixnetor.community.net.RequestCallback;
import com.ixnetor.community.util.Logger;
import com.ixnetor.community.util.ResourceUtils;
import com.ixnetor.community.util.ToastUtils;
import com.ixnetor.community.util.DialogUtils;
import com.ixnetor.community.entity.pay.YzPayOrderBean;
import com.ixnetor.community.helper.google.GooglePlayHelper;
import com.ixnetor.community.mvp.presenter.pay.IPay;
import com.ixnetor.community.mvp.presenter.pay.IPayOperate;
import com.ixnetor.community.ui.view.CustomDialog;

import java.util.Map;

import pay.googlepay.GooglePayManager;
import pay.googlepay.IabHelperCallback;
import pay.googlepay.OnConsumeListener;
import pay.googlepay.PurchaseListener;
import pay.googlepay.util.Purchase;

public class GooglePayImpl implements IPayOperate, OnConsumeListener, PurchaseListener {
    private Handler mHandler = null;
    /**
     * A failure with the counter at 0 to 4 schedules another attempt and increments it, so a chain
     * starting from 0 makes up to six requests before the counter goes back to 0.
     */
    private final int RETRY_COUNT = 5;
    /**
     * Shared by every purchase being verified, not kept per purchase; it is reset only when the
     * retry limit is reached.
     */
    private int mOrderAuthTimes = 0;
    /**
     * Set from the order in pay, then overwritten by each verified purchase's developer payload.
     */
    private String mOrderID = "";
    private String mProductId = "";
    private CustomDialog mCustomDialog;
    /**
     * Created with no looper argument, so it binds to the looper of the thread that constructs
     * this object, which therefore must have one.
     */
    private Handler purchaseHandler = new Handler();

    public GooglePayImpl(String productId) {
        this.mProductId = productId;
    }

    @Override
    public void pay(final Activity activity, final IPay iPay, final YzPayOrderBean yzPayOrderBean) {
        if (!GooglePlayHelper.INSTANCE.isGooglePlayServicesAvailable(activity)) {
            ToastUtils.show(ResourceUtils.getString(R.string.not_support_google_pay));
            GooglePlayHelper.INSTANCE.requestGooglePlayServices(activity);
            return;
        }
        //检查用户是否登陆了google帐号，没有登陆提示他去登陆
        boolean notLoginGoogleAccounts = GooglePayManager.getInstance().hasNoGoogleAccount(activity);
        if (notLoginGoogleAccounts) {
            notLoginGoogleAccountTips(activity);
            return;
        }

        mOrderID = yzPayOrderBean.getOrderId();
        Logger.log("*********yzPayOrderBean.getPayInfo().getKey()************ = " + yzPayOrderBean.getPayInfo().getKey());

        IabHelperCallback iabHelperCallBack = new IabHelperCallback() {

            @Override
            public void initIabHelperFinish() {
                purchaseHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The order id goes to the manager with the product id; the result comes
                        // back through purchaseFinished on this object.
                        GooglePayManager.getInstance().purchase(activity, mProductId, yzPayOrderBean.getOrderId(), GooglePayImpl.this);
                    }
                }, 2000);

            }

        };
        // Runs before init, so purchases saved by earlier sessions are sent for verification
        // without a success toast.
        authenConsumedPurchase();
        GooglePayManager.getInstance().init(activity, yzPayOrderBean.getPayInfo().getKey(), iabHelperCallBack, this);
    }


    @Override
    public void purchaseFinished(Purchase purchase) {
        if (null != purchase) {
            GooglePayManager.getInstance().consume(purchase);
            // Saved before verifying so the purchase survives a failed request; authenOrder
            // removes it only on server success.
            PurchaseSaveHelper.getInstances().savePurchase(purchase);//保存起来
            authenOrder(purchase, true);
        }
    }


    @Override
    public void consumePurchaseFromGoogle(Purchase p) {
        GooglePayManager.getInstance().consume(p);
        // Passing false keeps the success toast hidden for purchases recovered from Google rather
        // than just bought.
        authenOrder(p, false);
    }

    private void authenConsumedPurchase() {
        Map<String, Purchase> purchaseMap = PurchaseSaveHelper.getInstances().getAllPurchases();
        if (null != purchaseMap) {
            for (Map.Entry<String, Purchase> entry : purchaseMap.entrySet()) {
                authenOrder(entry.getValue(), false);
            }
        }
    }

    /**
     * 订单验证
     */
    public void authenOrder(final Purchase purchase, final boolean isAuthenOrder) {
        RequestCallback<BaseEntity.Result> requestCallback = new RequestCallback<BaseEntity.Result>() {
            @Override
            public void mainThreadOnSuccess(BaseEntity.Result result) {
                if (result.httpRequestSuccess()) {
                    if (isAuthenOrder) {
                        ToastUtils.show(ResourceUtils.getString(R.string.recharge_suc));
                    }
                    //remove掉
                    PurchaseSaveHelper.getInstances().removePurchase(purchase);
                } else {
                    // On a server-side rejection the saved purchase is kept and no retry is
                    // scheduled here.
                    ToastUtils.show(result.getMsg());
                }
            }

            @Override
            public void mainThreadOnFail() {
                if (mOrderAuthTimes < RETRY_COUNT) {
                    mOrderAuthTimes++;
                    reAuthenOrder(purchase, isAuthenOrder);
                } else {
                    mOrderAuthTimes = 0;
                }
            }
        };

        Logger.log("*********** mOrderID ************* = " + mOrderID);
        Logger.log("*********** purchase.getOriginalJson() ************* = " + purchase.getOriginalJson());
        Gson gson = new Gson();
        // The purchase's original JSON is parsed only to read its developer payload, which becomes
        // mOrderID for the request.
        PurchaseJsonObj jsonObj = gson.fromJson(purchase.getOriginalJson(), PurchaseJsonObj.class);
        mOrderID = jsonObj.getDeveloperPayload();
        OrderApi.verifyGooglePayOrder(mOrderID, purchase.getSignature(), purchase.getOriginalJson(), requestCallback);
    }

    /**
     * 重新验证
     */
    private void reAuthenOrder(final Purchase purchase, final boolean isAuthenOrder) {
        // Created lazily on the main looper, so retries run on the UI thread whatever thread
        // reported the failure.
        if (null == mHandler) {
            mHandler = new Handler(Looper.getMainLooper());
        }
        mHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                authenOrder(purchase, isAuthenOrder);
            }
        }, 2000);
    }

    public void notLoginGoogleAccountTips(Activity activity) {
        //没有google play账号提示去登录
        View.OnClickListener dismissListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCustomDialog.dismiss();
            }
        };
        String str = activity.getString(R.string.not_login_google_account);
        // The activity must be a FragmentActivity or this cast throws; the dialog is kept in
        // mCustomDialog so its button listener can dismiss it.
        mCustomDialog = DialogUtils.showTipDialog((FragmentActivity) activity, null, str, false, dismissListener);
    }

}
