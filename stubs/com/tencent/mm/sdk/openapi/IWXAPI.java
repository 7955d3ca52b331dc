/*
 * Stand-in for WeChat's SDK (a payment and sign-in service, not rebuilt): the app's link to WeChat.
 */
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelpay.PayReq;

public interface IWXAPI {
    boolean registerApp(String appId);

    boolean sendReq(PayReq req);
}
