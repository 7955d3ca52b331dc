/*
 * Starts a PayPal payment and reads its result, all through static methods. startPayment starts
 * the PayPal service with a live configuration, then after 500 ms on the main thread opens the
 * payment screen for a result with the given amount, currency and custom id. The calling activity
 * passes the returned result code and intent to handleActivityResult. That method gives the
 * response id of an approved payment to a PayResultListener. getCurrencyCode turns a phone country
 * code into a currency code.
 */
package pay.paypal;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import com.paypal.android.sdk.payments.PayPalConfiguration;
import com.paypal.android.sdk.payments.PayPalPayment;
import com.paypal.android.sdk.payments.PayPalService;
import com.paypal.android.sdk.payments.PaymentActivity;
import com.paypal.android.sdk.payments.PaymentConfirmation;
import com.share.yazhai.R;

import java.io.Serializable;
import java.math.BigDecimal;

import org.json.JSONException;

public class PayPalHelper implements Serializable {

	/**
	 * Set to true once startPayment has asked for the service; nothing in this class resets it.
	 */
	private static boolean serviceStarted = false;

	/**
	 * 开启 PayPal 支付
	 * 
	 * @param activity
	 *            来源Activity
	 * @param requestCode
	 *            开启Activity识别码
	 * @param clientId
	 *            PayPal client id
	 * @param customId
	 *            附加到支付的自定义标识
	 * @param currencyCode
	 *            货币代码
	 * @param amount
	 *            金额
	 */
	public static void startPayment(final Activity activity, 
	        final int requestCode, String clientId, final String customId,
	        final String currencyCode, final String amount) {
		// The same configuration goes to both the service and the payment screen, so they use one
		// client id and environment.
		final PayPalConfiguration config = new PayPalConfiguration()
        		.environment("live")
        		.clientId(clientId);
	    final Intent intent = new Intent(activity, PayPalService.class);
        intent.putExtra("com.paypal.android.sdk.paypalConfiguration", config);
        activity.startService(intent); // 开启 PayPalService
        serviceStarted = true;
        
        // The handler runs on the application's main looper, so the payment screen opens on the UI
        // thread 500 ms after the service start request.
        Handler handle = new Handler(activity.getApplicationContext().getMainLooper());
        handle.postDelayed(new Runnable() {
            
            @Override
            public void run() {
                // The amount is parsed as a BigDecimal inside the posted task, so an input such as
                // "9.99" is kept exact, while a non-numeric string throws NumberFormatException
                // there and not in startPayment.
                PayPalPayment payment = new PayPalPayment(new BigDecimal(amount), currencyCode,
                        "To buy diamonds", "sale");
                // customId travels with the payment as its custom field.
                payment.custom(customId);
                
                Intent nextIntent = new Intent(activity, PaymentActivity.class);
                nextIntent.putExtra("com.paypal.android.sdk.paypalConfiguration", config); // required
                nextIntent.putExtra("com.paypal.android.sdk.payment", payment); // required
                // The result comes back to the activity under requestCode and must then be passed
                // to handleActivityResult.
                activity.startActivityForResult(nextIntent, requestCode);
            }
        }, 500);
	}
	
	public static void handleActivityResult(int resultCode, Intent data, Activity activity, PayResultListener payListener) {
        // Only RESULT_OK, RESULT_CANCELED and RESULT_EXTRAS_INVALID are handled; any other code is
        // ignored without a log.
        if (resultCode == Activity.RESULT_OK) {
            PaymentConfirmation confirm = data.getParcelableExtra("com.paypal.android.sdk.paymentConfirmation");
            if (confirm != null) {
                try {
                    Log.i("paypal", confirm.toJSONObject().toString(4));
                    Log.i("paypal", confirm.getPayment().toJSONObject().toString(4));
                    // Both the id and the state come from the "response" object of the
                    // confirmation JSON; if either key is missing a JSONException is thrown and
                    // only logged.
                    String result_id = confirm.toJSONObject().getJSONObject("response").getString("id");
                    String state = confirm.toJSONObject().getJSONObject("response").getString("state");
                    
                    // Only an "approved" state shows the success toast and passes the id to the
                    // listener; every other state is only logged.
                    if (state.equals("approved")) {
                        Toast.makeText(activity, R.string.recharge_suc, Toast.LENGTH_LONG).show();
                        // 订单id
                        if (payListener != null) {
                            payListener.handlePayResult(result_id, activity);
                        }
                    }
                    else {
                        Log.e("paypal", "order is not approved");
                    }
                } catch (JSONException e) {
                    Log.e("paypal", "an extremely unlikely failure occurred: ", e);
                }
            }
            else {
                Log.e("paypal", "PaymentConfirmation 对象为空 ");
            }
        }
        else if (resultCode == Activity.RESULT_CANCELED) {
            Toast.makeText(activity, R.string.cancle_pay, Toast.LENGTH_LONG).show();
            Log.i("paypal", "The user canceled.");
        }
        else if (resultCode == PaymentActivity.RESULT_EXTRAS_INVALID) {
            Log.i("paypal", "An invalid Payment or PayPalConfiguration was submitted. Please see the docs.");
        }
    }

	/**
	 * Maps a phone country code to a currency code, e.g. 886 gives TWD, 852 gives HKD, and 1 or
	 * any unlisted code such as 44 gives USD.
	 */
	public static String getCurrencyCode(int phoneCode) {
	    String result;
	    
	    switch (phoneCode) {
	    case 1:
            result = "USD";
            break;
            
	    case 886:
	        result = "TWD";
	        break;
	        
	    case 852:
	        result = "HKD";
	        break;
	        
	    default:
	        result = "USD";
	    }
	    
	    return result;
	}
}
