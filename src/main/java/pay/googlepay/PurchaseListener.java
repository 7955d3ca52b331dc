package pay.googlepay;

import pay.googlepay.util.Purchase;

/**
 * 购买回调
 */
public interface PurchaseListener {

	/**
	 * 购买回调成功将返回Purchase对象.
	 * 
	 * @param purchase
	 */
	public void purchaseFinished(Purchase purchase);
}
