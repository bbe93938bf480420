/*
 * Receives the result of the anti-fraud screen as an IAPResult.
 */
package net.zalvovan.m.billing.raven.listener;

import net.zalvovan.m.billing.raven.refer.IAPResult;

public interface OnFraudListener {
	/**
	 * 안티어뷰즈 화면의 결과.
	 */
	public void onFraud(IAPResult result);
}
