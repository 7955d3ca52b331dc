/*
 * Reads the order id, token and purchase time from a purchase JSON and keeps the original JSON and
 * signature as given.
 */
package pay.googlepay.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A purchase read from Google Play's purchase JSON, kept with the JSON and its signature.
 */
public class Purchase {
	private String mOrderId;
	private String mToken;
	private long mPurchaseTime;
	private String mOriginalJson;
	private String mSignature;

	public Purchase(String jsonPurchaseInfo, String signature) throws JSONException {
		// Invalid JSON throws JSONException; missing keys give empty strings and a purchase time
		// of 0 through the opt getters' defaults.
		JSONObject o = new JSONObject(jsonPurchaseInfo);
		mOrderId = o.optString("orderId");
		mToken = o.optString("purchaseToken");
		mPurchaseTime = o.optLong("purchaseTime");
		mOriginalJson = jsonPurchaseInfo;
		mSignature = signature;
	}

	public String getOrderId() {
		return mOrderId;
	}

	public String getToken() {
		return mToken;
	}

	public long getPurchaseTime() {
		return mPurchaseTime;
	}

	public String getOriginalJson() {
		return mOriginalJson;
	}

	public String getSignature() {
		return mSignature;
	}
}
