/*
 * Wraps an in-app billing helper in a process-wide singleton that sets up billing, lists owned
 * purchases, launches purchases and consumes them. init must run first: it creates the helper, and
 * once setup succeeds it queries the inventory and registers a receiver for purchase-update
 * broadcasts, and each broadcast queries the inventory again. Each inventory result goes to the
 * consume listener one purchase at a time, and only then does the init callback fire. The hosting
 * activity must pass its results through handleActivityResult and call dispose when done. dispose
 * drops the helper, so any late callback returns early.
 */
package pay.googlepay;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;
import android.widget.Toast;

import com.share.yazhai.R;

import pay.googlepay.util.IabBroadcastReceiver;
import pay.googlepay.util.IabHelper;
import pay.googlepay.util.IabResult;
import pay.googlepay.util.Inventory;
import pay.googlepay.util.Purchase;

/**
 * Acts as the broadcast listener itself, so purchase-update broadcasts end in receivedBroadcast.
 */
public class GooglePayManager implements IabBroadcastReceiver.IabBroadcastListener {

	/**
	 * Created lazily by getInstance and also handed to the broadcast receiver as its listener.
	 */
	private static GooglePayManager instance;
	/**
	 * Context from the latest init call, used for alerts, toasts and registering and unregistering
	 * the receiver.
	 */
	private Context context;
	/**
	 * Non-null from init until dispose; every callback below checks it and quits when it is null,
	 * which is how disposal stops pending work.
	 */
	private IabHelper iabHelper;
	/**
	 * Replaced on each purchase call, so whichever caller purchased last hears about any finished
	 * purchase.
	 */
	private PurchaseListener purchaseListener;
	/**
	 * Set only after a successful setup, which is why dispose checks it for null before
	 * unregistering.
	 */
	private IabBroadcastReceiver broadcastReceiver;
	private IabHelperCallback initListener;
	private OnConsumeListener consumeListener;

	/**
	 * 获取Google支付管理类单例
	 * 
	 * @return
	 */
	public static GooglePayManager getInstance() {
		// Checked twice: the outer test skips the lock once the instance exists, and the inner
		// test stops two threads that both saw null from each creating one.
		if (instance == null) {
			synchronized (GooglePayManager.class) {
				if (instance == null)
					instance = new GooglePayManager();
			}
		}
		return instance;
	}

	/**
	 * 初始化支付管理，本操作必须在启动购买流程之前执行成功
	 * 
	 * @param context
	 * @param privateKey
	 *            开发者秘钥
	 * @param callBack
	 *            初始化监听
	 * @param listener
	 *            查询到未消耗商品时的监听
	 */
	public void init(Context context,String privateKey, IabHelperCallback callBack,OnConsumeListener listener) {
		// The context and both listeners are overwritten even when a helper already exists, so a
		// repeated init redirects all later callbacks.
		this.context = context;
		this.initListener = callBack;
		this.consumeListener  = listener;
		// A helper from an earlier call, even one whose setup has not finished, makes this call
		// report completion at once and skip both setup and the inventory query.
		if (iabHelper != null) {
			if (this.initListener != null)
				this.initListener.initIabHelperFinish();
			return;
		}
		iabHelper = new IabHelper(context, privateKey);
		iabHelper.enableDebugLogging(false);
		// 启动初始化
		iabHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
			@Override
			public void onIabSetupFinished(IabResult result) {
				Log.d(TAGS, "Setup finished.");
				// On a setup failure only an error alert is shown and initListener is not called;
				// the helper stays set, so a later init reports finish immediately.
				if (!result.isSuccess()) {
					// Oh noes, there was a problem.
					logError("Problem setting up in-app billing: " + result);
					return;
				}

				// dispose may have run while setup was pending, in which case nothing more is
				// started.
				if (iabHelper == null)
					return;

				// IAB is fully set up. Now, let's get an inventory of stuff we
				// own.
				Log.d(TAGS, "Setup successful. Querying inventory.");
				try {
					// The result arrives in queryInventoryListener, which also fires the init
					// callback.
					iabHelper.queryInventoryAsync(queryInventoryListener);
				} catch (IabHelper.IabException e) {
					logError("Error querying inventory. Another async operation in progress.");
				}

				broadcastReceiver = new IabBroadcastReceiver(instance);
				IntentFilter broadcastFilter = new IntentFilter("com.android.vending.billing.PURCHASES_UPDATED");
				GooglePayManager.this.context.registerReceiver(
						broadcastReceiver, broadcastFilter);

			}
		});
	}

	
	/**
	 * 启动购买流程
	 * @param activity
	 * @param sku
	 * @param orderid
	 * @param listener
	 */
	public void purchase(Activity activity, String sku,String orderid, PurchaseListener listener) {
		// Stored before the flow starts so purchaseFinishedListener can reach it; with no helper
		// nothing launches and the listener is never called.
		purchaseListener = listener;
		if (iabHelper != null) {
			try {
				// 10001 is the request code that comes back with the activity result, which must
				// be passed to handleActivityResult.
				iabHelper.launchPurchaseFlow(activity, sku, 10001,purchaseFinishedListener, orderid);
			} catch (IabHelper.IabException e) {
				logError("Error launching purchase flow. Another async operation in progress.");
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * 执行消耗掉商品操作
	 * @param p
	 */
	public void consume(Purchase p){
		if (iabHelper != null) {
			try {
				// The outcome goes to consumeFinishedListener, which only logs or shows an alert;
				// the caller gets no callback.
				iabHelper.consumeAsync(p,consumeFinishedListener);
			} catch (IabHelper.IabException e) {
				logError("Error consuming. Another async operation in progress.");
			}
		}
	}

	public boolean handleActivityResult(int requestCode, int resultCode,
			Intent data) {
		// Returning false tells the caller that this result was not handled here.
		if (iabHelper == null)
			return false;
		// A request code of 0 shows the cancel toast before the helper sees the result; purchases
		// launched by this class use 10001, not 0.
		if(requestCode == 0){
			Toast.makeText(context, context.getString(R.string.cancle_pay), Toast.LENGTH_LONG).show();
		}
		return iabHelper.handleActivityResult(requestCode, resultCode, data);
	}
	
	// We're being destroyed. It's important to dispose of the helper here!
	public void dispose() {
		// Runs only while a helper exists, so a second call does nothing.
		if (iabHelper != null) {
			iabHelper.dispose();
			if (context != null && broadcastReceiver != null)
				context.unregisterReceiver(broadcastReceiver);
			broadcastReceiver = null;
			iabHelper = null;
		}
	}

	/**
	 * Every error is both logged and shown as a modal alert built on the stored context.
	 */
	void logError(String msg) {
		Log.e(TAGS, "**** TrivialDrive Error: " + msg);
		showAlert("Error: " + msg);
	}

	void showAlert(String message) {
		AlertDialog.Builder bld = new AlertDialog.Builder(context);
		bld.setMessage(message);
		bld.setNeutralButton("OK", null);
		Log.d(TAGS, "Showing alert dialog: " + message);
		bld.create().show();
	}

	@Override
	public void receivedBroadcast() {
		Log.d(TAGS, "Received broadcast notification. Querying inventory.");
		try {
			// A fresh query hands every owned purchase to the consume listener again and fires the
			// init callback again.
			iabHelper.queryInventoryAsync(queryInventoryListener);
		} catch (IabHelper.IabException e) {
			logError("Error querying inventory. Another async operation in progress.");
		}
	}


	public boolean hasNoGoogleAccount(Context context) {
		Account[] accounts = AccountManager.get(context).getAccountsByType(
				"com.google");
		// Returns true when no account of type com.google is listed; for example, an empty array
		// gives true.
		if (accounts.length <= 0 || accounts[0] == null) {
			return true;
		}
		return false;
	}
	// Listener that's called when we finish querying the items and
	// subscriptions we own
	IabHelper.QueryInventoryFinishedListener queryInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
		@Override
		public void onQueryInventoryFinished(IabResult result,
				Inventory inventory) {
			Log.d(TAGS, "Query inventory finished.");

			// Have we been disposed of in the meantime? If so, quit.
			if (iabHelper == null)
				return;

			// Purchases are forwarded before the failure check, and one call is made per purchase,
			// so the same purchase is delivered again by every later query that still lists it.
			for(Purchase item : inventory.getAllPurchases()){
				if(consumeListener != null){
					consumeListener.consumePurchaseFromGoogle(item);
				}
			}
			
			// The init callback fires whether the query succeeded or failed.
			if(initListener != null){
				initListener.initIabHelperFinish();
			}
			// Is it a failure?
			if (result.isFailure()) {
				logError("Failed to query inventory: " + result);
				return;
			}

			Log.d(TAGS, "Query inventory was successful.");

		}
	};

	// Callback for when a purchase is finished
	IabHelper.OnIabPurchaseFinishedListener purchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
		@Override
		public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
			Log.d(TAGS, "Purchase finished: " + result + ", purchase: "
					+ purchase);

			// if we were disposed of in the meantime, quit.
			if (iabHelper == null)
				return;

			// On failure the message is only printed and purchaseListener is not called.
			if (result.isFailure()) {
				System.out.println("-------"+result.getMessage());
				//不作任何处理
				return;
			}

			if (purchaseListener != null) 
			    purchaseListener.purchaseFinished(purchase);
		}
	};

	// Called when consumption is complete
	IabHelper.OnConsumeFinishedListener consumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
		@Override
		public void onConsumeFinished(Purchase purchase, IabResult result) {
			Log.d(TAGS, "Consumption finished. Purchase: " + purchase
					+ ", result: " + result);

			// if we were disposed of in the meantime, quit.
			if (iabHelper == null)
				return;

			// Success is only logged; callers are not notified either way.
			if (result.isSuccess()) {
				Log.d(TAGS, "Consumption successful. Provisioning.");
			} else {
				logError("Error while consuming: " + result);
			}
			Log.d(TAGS, "End consumption flow.");
		}
	};
	
	/**
	 * Log tag shared by every message in this class.
	 */
	static final String TAGS = "YaBoLiveGooglePay";
	
}
