package com.ixnetor.community.mvp.presenter.pay;

import com.tencent.mm.sdk.openapi.IWXAPI;

/**
 * Keeps the WeChat API object of the last WeChat payment.
 */
public class YzPayObject {
    private static final YzPayObject sObject = new YzPayObject();
    private IWXAPI mWxapi;

    public static YzPayObject getObject() {
        return sObject;
    }

    public void setWxapi(IWXAPI wxapi) {
        mWxapi = wxapi;
    }
}
