/*
 * Stand-in for PayPal's SDK (a payment service, not rebuilt): the configuration, with the SDK's
 * short member names.
 */
package com.paypal.android.sdk.payments;

import java.io.Serializable;

public class PayPalConfiguration implements Serializable {
    private String mEnvironment;
    private String mClientId;

    /** Sets the environment. */
    public PayPalConfiguration a(String environment) {
        mEnvironment = environment;
        return this;
    }

    /** Sets the client id. */
    public PayPalConfiguration b(String clientId) {
        mClientId = clientId;
        return this;
    }
}
