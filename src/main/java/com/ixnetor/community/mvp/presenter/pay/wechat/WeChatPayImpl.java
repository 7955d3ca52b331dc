/*
 * Launches a WeChat Pay request from the prepaid order details the server returned. pay creates
 * and registers an IWXAPI for the order's app id, publishes it through YzPayObject, copies the
 * signed fields into a PayReq and sends it; the outcome is not handled here and payActivity is not
 * called.
 */
package com.ixnetor.community.mvp.presenter.pay.wechat;

import android.app.Activity;

import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.ixnetor.community.util.Logger;
import com.ixnetor.community.entity.pay.YzPayOrderBean;
import com.ixnetor.community.mvp.presenter.pay.IPay;
import com.ixnetor.community.mvp.presenter.pay.IPayOperate;
import com.ixnetor.community.mvp.presenter.pay.YzPayObject;

public class WeChatPayImpl implements IPayOperate{

    private IWXAPI iwxapi;


    @Override
    public void pay(Activity activity,IPay payActivity, YzPayOrderBean yzPayOrderBean) {
        // yzPayOrderBean and its pay info must be non-null; they are dereferenced without checks.
        YzPayOrderBean.PayInfoBean payInfo = yzPayOrderBean.getPayInfo();
        PayReq request = new PayReq();
        //新建IWXAPI 对象，用于和微信通信
        iwxapi = WXAPIFactory.createWXAPI(activity, payInfo.getAppid());
        iwxapi.registerApp(payInfo.getAppid());
        // Stored on the shared YzPayObject so code outside this class can reach the same
        // registered API instance.
        YzPayObject.getObject().setWxapi(iwxapi);
        request.appId = yzPayOrderBean.getPayInfo().getAppid();
        request.partnerId = yzPayOrderBean.getPayInfo().getPartnerid();
        request.prepayId = yzPayOrderBean.getPayInfo().getPrepayid();
        request.nonceStr = yzPayOrderBean.getPayInfo().getNoncestr();
        request.timeStamp = yzPayOrderBean.getPayInfo().getTimestamp();
        request.packageValue = yzPayOrderBean.getPayInfo().getPackinfo();
        // The signature is passed on unchanged, so the fields above must also stay exactly as
        // received from the server.
        request.sign = yzPayOrderBean.getPayInfo().getSign();

        Logger.debug("req.appId:" + request.appId + "" +
                " req.partnerId:" + request.partnerId + "req.prepayId:" +
                request.prepayId + " req.nonceStr:" + request.nonceStr +
                " req.timeStamp:" + request.timeStamp + " req.packageValue:" +
                request.packageValue + " req.sign:" + request.sign);

        iwxapi.sendReq(request);
    }
}
