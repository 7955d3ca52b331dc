/*
 * One-method callback, initIabHelperFinish, with no arguments and no result.
 */
package pay.googlepay;

public interface IabHelperCallback {
	void initIabHelperFinish();
}
