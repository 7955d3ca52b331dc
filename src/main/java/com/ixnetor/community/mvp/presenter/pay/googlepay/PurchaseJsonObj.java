package com.ixnetor.community.mvp.presenter.pay.googlepay;

/**
 * The part of Google Play's purchase JSON that the order verification reads.
 */
public class PurchaseJsonObj {
    private String developerPayload;

    public String getDeveloperPayload() {
        return developerPayload;
    }
}
