/*
 * Starts one provider's payment for an order and reports the outcome through the given IPay.
 */
package com.ixnetor.community.mvp.presenter.pay;

import android.app.Activity;

import com.ixnetor.community.entity.pay.YzPayOrderBean;

public interface IPayOperate {
    void pay(Activity activity, IPay iPay, YzPayOrderBean yzPayOrderBean);
}
