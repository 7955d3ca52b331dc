/*
 * Wraps the billing service connection: startSetup binds it and reports whether in-app billing is
 * supported, and the other operations then use the stored service. queryInventoryAsync and
 * consumeAsync call the service on a new thread and post their listeners to the main looper.
 * launchPurchaseFlow calls it on the caller's thread and saves the listener and request code until
 * handleActivityResult matches them. Purchases from both paths go through verifiedPurchase, which
 * drops any whose signature fails. These three operations throw IabException until the connection
 * has set mService, and dispose unbinds and clears it.
 */
package pay.googlepay.util;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.util.Base64;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;

/**
 * Talks to Google Play's in-app billing service (version 3) for in-app products. Purchases are
 * accepted only when their signature verifies with the app's base64 RSA public key. Results reach
 * the listeners on the main thread.
 */
public class IabHelper {
	/**
	 * Codes 0 and 3 are billing service responses; the negative codes mark failures raised by this
	 * helper itself.
	 */
	public static final int BILLING_RESPONSE_RESULT_OK = 0;
	public static final int IABHELPER_REMOTE_EXCEPTION = -1001;
	public static final int IABHELPER_VERIFICATION_FAILED = -1003;
	public static final int IABHELPER_SEND_INTENT_FAILED = -1004;
	public static final int IABHELPER_BILLING_UNAVAILABLE = 3;
	private static final String ITEM_TYPE_INAPP = "inapp";
	private static final String TAG = "IabHelper";

	private final Context mContext;
	private final String mSignatureBase64;
	/**
	 * Main-looper handler that delivers results of background work to listeners.
	 */
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	/**
	 * Set when the service connects and cleared on disconnect or dispose; checkSetup tests it.
	 */
	private IInAppBillingService mService;
	private ServiceConnection mServiceConn;
	private boolean mDebugLog;
	/**
	 * Request code and listener of the pending purchase flow; handleActivityResult uses them once
	 * and then clears the listener.
	 */
	private int mRequestCode;
	private OnIabPurchaseFinishedListener mPurchaseListener;

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult result, Inventory inventory);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase purchase);
	}

	public interface OnConsumeFinishedListener {
		void onConsumeFinished(Purchase purchase, IabResult result);
	}

	/** Thrown when an operation needs the billing service and setup has not connected it. */
	public static class IabException extends Exception {
		public IabException(String message) {
			super(message);
		}
	}

	public IabHelper(Context context, String base64PublicKey) {
		mContext = context;
		mSignatureBase64 = base64PublicKey;
	}

	public void enableDebugLogging(boolean enable) {
		mDebugLog = enable;
	}

	/** Binds the billing service and checks that it supports in-app products. */
	public void startSetup(final OnIabSetupFinishedListener listener) {
		// Kept so dispose can unbind it; setup completes only when the system calls
		// onServiceConnected, which happens on the main thread.
		mServiceConn = new ServiceConnection() {
			@Override
			public void onServiceConnected(ComponentName name, IBinder service) {
				mService = IInAppBillingService.Stub.asInterface(service);
				IabResult result;
				try {
					// Asks about API version 3 for in-app items; any nonzero response is passed on
					// as is, and mService stays set even then, so later calls pass checkSetup.
					int response = mService.isBillingSupported(3, mContext.getPackageName(), ITEM_TYPE_INAPP);
					result = new IabResult(response, response == BILLING_RESPONSE_RESULT_OK
							? "Setup successful." : "Billing v3 is not supported.");
				} catch (RemoteException | RuntimeException e) {
					result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Could not reach the billing service.");
				}
				listener.onIabSetupFinished(result);
			}

			@Override
			public void onServiceDisconnected(ComponentName name) {
				mService = null;
			}
		};
		Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND")
				.setPackage("com.android.vending");
		// bindService returns false when nothing can be bound; the listener then gets code 3 at
		// once, on the caller's thread.
		if (!mContext.bindService(intent, mServiceConn, Context.BIND_AUTO_CREATE)) {
			listener.onIabSetupFinished(new IabResult(IABHELPER_BILLING_UNAVAILABLE,
					"Billing service unavailable on device."));
		}
	}

	/** Gives the verified purchases that the user owns. */
	public void queryInventoryAsync(final QueryInventoryFinishedListener listener) throws IabException {
		// Throws before the thread starts, so the caller gets the IabException and the listener is
		// never called.
		checkSetup();
		new Thread(() -> {
			Inventory inventory = new Inventory();
			IabResult result;
			try {
				// The null continuation token asks for the first page of purchases, and this code
				// reads only that page.
				Bundle owned = mService.getPurchases(3, mContext.getPackageName(), ITEM_TYPE_INAPP, null);
				int response = owned.getInt("RESPONSE_CODE");
				ArrayList<String> data = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
				ArrayList<String> signatures = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
				// Putting the response check in the loop condition skips the lists entirely on a
				// nonzero response; data and signatures are paired by index.
				for (int i = 0; response == BILLING_RESPONSE_RESULT_OK && i < data.size(); i++) {
					// Unverified purchases are left out silently, and the result still carries the
					// service's response code.
					Purchase purchase = verifiedPurchase(data.get(i), signatures.get(i));
					if (purchase != null) {
						inventory.mPurchases.add(purchase);
					}
				}
				result = new IabResult(response, "Inventory query finished.");
			} catch (RemoteException e) {
				result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while querying inventory.");
			}
			final IabResult finalResult = result;
			// After a remote exception the listener still gets an inventory, an empty one.
			mHandler.post(() -> listener.onQueryInventoryFinished(finalResult, inventory));
		}).start();
	}

	/** Starts Google Play's purchase screen; its result comes back through handleActivityResult. */
	public void launchPurchaseFlow(Activity activity, String sku, int requestCode,
			OnIabPurchaseFinishedListener listener, String extraData) throws IabException {
		checkSetup();
		try {
			// extraData is sent as the developer payload, which Google Play returns inside the
			// purchase JSON.
			Bundle buy = mService.getBuyIntent(3, mContext.getPackageName(), sku, ITEM_TYPE_INAPP, extraData);
			int response = buy.getInt("RESPONSE_CODE");
			// A refused buy intent reaches the listener synchronously and leaves the saved request
			// code and listener unchanged.
			if (response != BILLING_RESPONSE_RESULT_OK) {
				listener.onIabPurchaseFinished(new IabResult(response, "Unable to buy item"), null);
				return;
			}
			PendingIntent pendingIntent = buy.getParcelable("BUY_INTENT");
			// Saved before the screen starts; the activity must pass its onActivityResult calls to
			// handleActivityResult for them to be matched.
			mRequestCode = requestCode;
			mPurchaseListener = listener;
			// Uses an empty fill-in intent and zero flags; the result comes back under
			// requestCode.
			activity.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
		} catch (RemoteException | IntentSender.SendIntentException e) {
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_SEND_INTENT_FAILED,
					"Failed to send the purchase intent."), null);
		}
	}

	/** Returns whether the result belonged to the purchase flow. */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		// Results with another request code, or with no flow pending, are left to the caller; for
		// example, a second result for the same code is ignored because the listener has been
		// cleared.
		if (requestCode != mRequestCode || mPurchaseListener == null) {
			return false;
		}
		OnIabPurchaseFinishedListener listener = mPurchaseListener;
		// Cleared before the listener runs, so a repeated result is not delivered twice and a new
		// flow started from the listener keeps its own listener.
		mPurchaseListener = null;
		// A missing intent counts as failed verification, while a missing RESPONSE_CODE extra
		// reads as 0.
		int response = data == null ? IABHELPER_VERIFICATION_FAILED : data.getIntExtra("RESPONSE_CODE", 0);
		// Only RESULT_OK with response 0 is verified; a cancel, for example, leaves the purchase
		// null.
		Purchase purchase = resultCode == Activity.RESULT_OK && response == BILLING_RESPONSE_RESULT_OK
				? verifiedPurchase(data.getStringExtra("INAPP_PURCHASE_DATA"), data.getStringExtra("INAPP_DATA_SIGNATURE"))
				: null;
		logDebug("Purchase result " + resultCode + ", response " + response + ", verified " + (purchase != null));
		// Response 0 without a verified purchase is reported as -1003, so a success result always
		// comes with a verified purchase; other responses pass through unchanged.
		listener.onIabPurchaseFinished(purchase != null ? new IabResult(BILLING_RESPONSE_RESULT_OK, "Success")
				: new IabResult(response == BILLING_RESPONSE_RESULT_OK ? IABHELPER_VERIFICATION_FAILED : response,
						"Purchase failed or was not verified."), purchase);
		return true;
	}

	/**
	 * Consumes the purchase by its token on a new thread so the item can be bought again, and
	 * posts the outcome to the main thread.
	 */
	public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) throws IabException {
		checkSetup();
		new Thread(() -> {
			IabResult result;
			try {
				// A purchase whose JSON had no purchaseToken has an empty token, because Purchase
				// reads it with optString.
				int response = mService.consumePurchase(3, mContext.getPackageName(), purchase.getToken());
				result = new IabResult(response, response == BILLING_RESPONSE_RESULT_OK
						? "Successful consume of " + purchase.getOrderId() : "Error consuming " + purchase.getOrderId());
			} catch (RemoteException e) {
				result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while consuming.");
			}
			final IabResult finalResult = result;
			mHandler.post(() -> listener.onConsumeFinished(purchase, finalResult));
		}).start();
	}

	/**
	 * A second call only clears fields, since the connection is set to null after unbinding; any
	 * pending purchase listener is dropped, so a later result is ignored.
	 */
	public void dispose() {
		if (mServiceConn != null) {
			mContext.unbindService(mServiceConn);
			mServiceConn = null;
		}
		mService = null;
		mPurchaseListener = null;
	}

	private void checkSetup() throws IabException {
		if (mService == null) {
			throw new IabException("IAB helper is not set up.");
		}
	}

	/** The purchase, when the signature of its JSON verifies with the public key; else null. */
	private Purchase verifiedPurchase(String json, String signature) {
		try {
			PublicKey key = KeyFactory.getInstance("RSA").generatePublic(
					new X509EncodedKeySpec(Base64.decode(mSignatureBase64, Base64.DEFAULT)));
			// Verifies over the JSON's UTF-8 bytes exactly as received; one added space, for
			// example, changes the bytes and verification fails.
			Signature verifier = Signature.getInstance("SHA1withRSA");
			verifier.initVerify(key);
			verifier.update(json.getBytes("UTF-8"));
			// The constructor can throw JSONException for signed but malformed JSON, and that also
			// returns null.
			return verifier.verify(Base64.decode(signature, Base64.DEFAULT)) ? new Purchase(json, signature) : null;
		} catch (Exception e) {
			Log.e(TAG, "Purchase signature not verified: " + e);
			return null;
		}
	}

	private void logDebug(String msg) {
		if (mDebugLog) {
			Log.d(TAG, msg);
		}
	}
}
