package net.zalvovan.m.billing.raven.listener;

import java.util.List;

import net.zalvovan.m.billing.raven.Purchase;
import net.zalvovan.m.billing.raven.refer.IAPResult;

/**
 * The list can be shorter than the store's own list, because unreadable purchases are dropped.
 */
public interface OnGetRemainTransactionsListener {
	/**
	 * @param purchases the owned purchases not yet consumed; null on failure.
	 */
	public void onGetRemainTransactions(IAPResult result, List<Purchase> purchases);
}
