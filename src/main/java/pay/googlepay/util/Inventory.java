package pay.googlepay.util;

import java.util.ArrayList;
import java.util.List;

/**
 * The purchases that the user owns.
 */
public class Inventory {
	final List<Purchase> mPurchases = new ArrayList<>();

	public List<Purchase> getAllPurchases() {
		return mPurchases;
	}
}
