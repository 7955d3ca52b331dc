/*
 * Stand-in for PayPal's SDK (a payment service, not rebuilt): a payment.
 */
package com.paypal.android.sdk.payments;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * Serializable here, whereas PayPal's own PayPalPayment is Parcelable.
 */
public class PayPalPayment implements Serializable {
    private final BigDecimal mAmount;
    private final String mCurrency;
    private final String mDescription;
    private final String mIntent;
    private String mCustom;

    public PayPalPayment(BigDecimal amount, String currency, String description, String intent) {
        mAmount = amount;
        mCurrency = currency;
        mDescription = description;
        mIntent = intent;
    }

    public PayPalPayment custom(String custom) {
        mCustom = custom;
        return this;
    }

    public JSONObject toJSONObject() throws JSONException {
        return new JSONObject().put("amount", mAmount.toPlainString()).put("currency_code", mCurrency)
                .put("short_description", mDescription).put("intent", mIntent).put("custom", mCustom);
    }
}
