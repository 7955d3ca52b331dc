/*
 * Stand-in for PayPal's SDK (a payment service, not rebuilt): the confirmation of a payment.
 */
package com.paypal.android.sdk.payments;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class PaymentConfirmation implements Parcelable {
    private final PayPalPayment mPayment;
    private final String mId;
    private final String mState;

    public PaymentConfirmation(PayPalPayment payment, String id, String state) {
        mPayment = payment;
        mId = id;
        mState = state;
    }

    public PayPalPayment getPayment() {
        return mPayment;
    }

    /** The answer {"response":{"id":...,"state":...}}. */
    public JSONObject toJSONObject() throws JSONException {
        // Only the response part is built; PayPal's class also puts client and response_type
        // beside it.
        return new JSONObject().put("response", new JSONObject().put("id", mId).put("state", mState));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeSerializable(mPayment);
        out.writeString(mId);
        out.writeString(mState);
    }

    public static final Creator<PaymentConfirmation> CREATOR = new Creator<PaymentConfirmation>() {
        @Override
        public PaymentConfirmation createFromParcel(Parcel in) {
            return new PaymentConfirmation((PayPalPayment) in.readSerializable(), in.readString(), in.readString());
        }

        @Override
        public PaymentConfirmation[] newArray(int size) {
            return new PaymentConfirmation[size];
        }
    };
}
