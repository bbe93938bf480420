package net.zalvovan.m.billing.raven.pay.callback;

import net.zalvovan.m.billing.raven.refer.IAPResult;

/**
 * Called once per request, with success, failure, cancellation or a parameter error.
 */
public interface OnPayCallback {
	/**
	 * 결제(직접 결제 / 미지급 복구작업) 결과를 전달하기 위한 콜백.
	 * @param result 결제 결과 정보를 갖고있는 인스턴스.
	 */
	public void onPay(IAPResult result);
}
