/*
 * Stand-in for WeChat's SDK (a payment and sign-in service, not rebuilt): a payment request.
 */
package com.tencent.mm.sdk.modelpay;

public class PayReq {
    public String appId;
    public String partnerId;
    public String prepayId;
    public String nonceStr;
    public String timeStamp;
    public String packageValue;
    public String sign;
}
