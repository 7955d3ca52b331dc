/*
 * Callback that receives each owned purchase an inventory query finds.
 */
package pay.googlepay;

import pay.googlepay.util.Purchase;

public interface OnConsumeListener {
	void consumePurchaseFromGoogle(Purchase purchase);
}
