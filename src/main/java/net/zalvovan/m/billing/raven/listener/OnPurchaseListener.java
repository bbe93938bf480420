package net.zalvovan.m.billing.raven.listener;

import net.zalvovan.m.billing.raven.Purchase;
import net.zalvovan.m.billing.raven.refer.IAPResult;

/**
 * On success, purchase is the first readable one the store returned. Any others are ignored.
 */
public interface OnPurchaseListener {
	/**
	 * @param purchase the store's purchase; null unless the result is a success.
	 */
	public void onPurchase(IAPResult result, Purchase purchase);
}
