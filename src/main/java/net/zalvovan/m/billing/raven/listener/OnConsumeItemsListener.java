/*
 * Receives the outcome of one IAP.consumeItems pass over the consume list.
 */
package net.zalvovan.m.billing.raven.listener;

import net.zalvovan.m.billing.raven.refer.IAPResult;

public interface OnConsumeItemsListener {
	public void onConsumeItems(IAPResult result);
}
