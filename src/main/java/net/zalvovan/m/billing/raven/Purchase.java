package net.zalvovan.m.billing.raven;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One store purchase, kept as the store's JSON. The transaction id that regist gave travels in it
 * as the developer payload.
 */
public class Purchase {
	private final String json;
	private final JSONObject data;

	public Purchase(String json) throws JSONException {
		this.json = json;
		// Parsed once here; JSON that does not parse fails the constructor.
		this.data = new JSONObject(json);
	}

	public String getApplicationId() {
		return data.optString("packageName");
	}

	public long getTransactionId() {
		// A missing payload reads as 0; a non-numeric one throws NumberFormatException.
		return Long.parseLong(data.optString("developerPayload", "0"));
	}

	public String getPurchaseToken() {
		return data.optString("purchaseToken");
	}

	public String toJSONString() {
		return json;
	}
}
