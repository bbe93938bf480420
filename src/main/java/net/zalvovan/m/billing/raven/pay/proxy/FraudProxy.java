/*
 * Starts the anti-abuse refund screen by reusing PayView with a refund-specific front URL and the
 * refund remain prefix. launchFraudView validates the transaction data, builds the environment for
 * the current zone, starts PayView and forwards its result to the OnFraudListener, then sends an
 * anti-fraud log. Invalid data is reported as PARAMETER_INVALIDATE without starting the screen or
 * logging.
 */
package net.zalvovan.m.billing.raven.pay.proxy;

import android.app.Activity;

import net.zalvovan.m.billing.raven.helper.Utility;
import net.zalvovan.m.billing.raven.internal.LogManager;
import net.zalvovan.m.billing.raven.listener.OnFraudListener;
import net.zalvovan.m.billing.raven.pay.PayEnvironment;
import net.zalvovan.m.billing.raven.pay.PayView;
import net.zalvovan.m.billing.raven.pay.callback.OnPayCallback;
import net.zalvovan.m.billing.raven.refer.IAPResult;
import net.zalvovan.m.billing.raven.refer.TransactionData;

public class FraudProxy {
	
	private static final String TAG = "FraudProxy";
	
	/**
	 * The dev or release URL is chosen in getEnvironmentConfig from PayEnvironment.getZoneType().
	 */
	private static final String FRONT_HOME__DEV = "https://dev.billing.example/refund/main";
	private static final String FRONT_HOME__REL = "https://billing.example/refund/main";
	
	/**
	 * Passed as PayView's remain prefix, so it reaches startRemainFlow for refund handling.
	 */
	private static final char PAY_TID_PREFIX__REFUND = '5';
	
	private boolean checkTransactionData(TransactionData transactionData) {
		// Rejecting null here means startSelfPay never receives a null transactionData from this
		// class.
		if (transactionData == null) return false;
		if (Utility.isEmpty(transactionData.getGameCode())) return false;
		if (Utility.isEmpty(transactionData.getPlatformId())) return false;
		if (Utility.isEmpty(transactionData.getPlatformCode())) return false;
		if (Utility.isEmpty(transactionData.getStoreType())) return false;
		return true;
	}
	
	private PayEnvironment getEnvironmentConfig() {
		String url = (PayEnvironment.getZoneType() == PayEnvironment.EnvType.Dev) ? FRONT_HOME__DEV : FRONT_HOME__REL;
		// Only the front URL is set; closability and the rest keep the builder's defaults.
		return new PayEnvironment.Builder().setFrontUrl(url).build();
	}
	
	public static FraudProxy newInstance() {
		return new FraudProxy();
	}
	
	/**
	 * 안티어뷰즈 화면 호출.
	 * @param context 패키지 정보를 포함하는 context.
	 * @param transactionData 결제 거래 정보.
	 * @param listener 안티어뷰즈 결과.
	 */
	public void launchFraudView(Activity context, TransactionData transactionData, final OnFraudListener listener) {
		if (!checkTransactionData(transactionData)) {
			if (listener != null) {
				listener.onFraud(new IAPResult(IAPResult.IAPResponse.PARAMETER_INVALIDATE));
			}
		} else {
			PayView.startSelfPay(context, getEnvironmentConfig(), transactionData, PAY_TID_PREFIX__REFUND, new OnPayCallback() {
				
				@Override
				public void onPay(IAPResult result) {
					if (listener != null) listener.onFraud(result);
				}
			});
			// Sent right after the launch request, before and independent of the result later
			// passed to the listener.
			LogManager.sendAntiFraudLog(context, transactionData);
		}
	}
}
