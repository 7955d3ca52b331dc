/*
 * Receives the final outcome of a payment; PayActivity implements it with toasts.
 */
package com.ixnetor.community.mvp.presenter.pay;

public interface IPay {
    void onPaySuccess();

    void onPayFail(String msg);
}
