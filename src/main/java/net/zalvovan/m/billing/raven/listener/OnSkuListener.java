package net.zalvovan.m.billing.raven.listener;

import java.util.List;

import net.zalvovan.m.billing.raven.refer.IAPResult;
import net.zalvovan.m.billing.raven.refer.IAPSku;

/**
 * IAP.skuList calls this on the main thread, or directly on the caller's thread for bad input.
 */
public interface OnSkuListener {
	/**
	 * @param result success, or why the list could not be had.
	 * @param list the products; null on failure.
	 */
	public void onSkuList(IAPResult result, List<IAPSku> list);
}
