/*
 * Callback that receives the response id of an approved PayPal payment.
 */
package pay.paypal;

import android.app.Activity;

public interface PayResultListener {
    /** 充值成功后回调 */
    void handlePayResult(String orderNumber, Activity activity);
}
