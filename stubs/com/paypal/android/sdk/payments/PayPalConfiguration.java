/*
 * Stand-in for PayPal's SDK (a payment service, not rebuilt): the configuration.
 */
package com.paypal.android.sdk.payments;

import java.io.Serializable;

public class PayPalConfiguration implements Serializable {
    private String mEnvironment;
    private String mClientId;

    public PayPalConfiguration environment(String environment) {
        mEnvironment = environment;
        return this;
    }

    public PayPalConfiguration clientId(String clientId) {
        mClientId = clientId;
        return this;
    }
}
