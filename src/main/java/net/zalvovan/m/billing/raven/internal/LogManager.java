package net.zalvovan.m.billing.raven.internal;

import android.content.Context;

import net.zalvovan.m.billing.raven.refer.IAP;
import net.zalvovan.m.billing.raven.refer.TransactionData;

public class LogManager {
	private static final String TAG = "AntiFraud";

	/**
	 * Logs that the anti-fraud view was requested for this transaction.
	 */
	public static void sendAntiFraudLog(Context context, TransactionData transactionData) {
		// Logged under the AntiFraud tag as the app's package name, a space, then the transaction
		// as JSON.
		IAP.logIAP(TAG, context.getPackageName() + " " + transactionData.toJSONString());
	}
}
