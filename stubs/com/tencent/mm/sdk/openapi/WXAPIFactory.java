/*
 * Stand-in for WeChat's SDK (a payment and sign-in service, not rebuilt). sendReq hands a request
 * for the registered app id, with every field set, to the WeChat app (package com.tencent.mm) as
 * an activity intent carrying the fields as extras.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.tencent.mm.sdk.modelpay.PayReq;

public class WXAPIFactory {
    public static IWXAPI createWXAPI(final Context context, String appId) {
        return new IWXAPI() {
            private String mRegisteredAppId;

            @Override
            public boolean registerApp(String id) {
                mRegisteredAppId = id;
                return true;
            }

            @Override
            public boolean sendReq(PayReq req) {
                String[] names = {"appId", "partnerId", "prepayId", "nonceStr", "timeStamp", "packageValue", "sign"};
                String[] values = {req.appId, req.partnerId, req.prepayId, req.nonceStr, req.timeStamp,
                        req.packageValue, req.sign};
                if (mRegisteredAppId == null || !mRegisteredAppId.equals(req.appId)) {
                    return false;
                }
                Intent intent = new Intent("com.tencent.mm.pay").setPackage("com.tencent.mm");
                for (int i = 0; i < names.length; i++) {
                    if (TextUtils.isEmpty(values[i])) {
                        return false;
                    }
                    intent.putExtra(names[i], values[i]);
                }
                context.startActivity(intent);
                return true;
            }
        };
    }
}
