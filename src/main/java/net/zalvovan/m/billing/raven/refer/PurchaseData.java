package net.zalvovan.m.billing.raven.refer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * What regist answered for one purchase: its result (0 = go on to the store), the transaction id
 * and the store's product id, with the player it is bought for.
 */
public class PurchaseData {
	private final String platformId;
	private final int result;
	private final long transactionId;
	private final String productId;

	public PurchaseData(String platformId, String platformCode, String registBody) throws JSONException {
		// A body that is not a JSON object throws from the constructor.
		JSONObject body = new JSONObject(registBody);
		this.platformId = platformId;
		// A missing result reads as -1, so it never reads as the go-ahead 0.
		this.result = body.optInt("result", -1);
		// A missing transactionId reads as 0, and a missing productId as an empty string.
		this.transactionId = body.optLong("transactionId");
		this.productId = body.optString("productId");
	}

	public int getResult() {
		return result;
	}

	public long getTransactionId() {
		return transactionId;
	}

	public String getProductId() {
		return productId;
	}

	/**
	 * @return the player the store records the purchase for.
	 */
	public String getPlatformId() {
		return platformId;
	}
}
