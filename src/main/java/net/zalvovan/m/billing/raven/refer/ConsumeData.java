package net.zalvovan.m.billing.raven.refer;

import java.util.ArrayList;
import java.util.List;

import net.zalvovan.m.billing.raven.Purchase;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The purchases that verify cleared for consuming: the answer's "consumeList" array.
 */
public class ConsumeData {
	private final List<Purchase> consumeData = new ArrayList<Purchase>();

	/**
	 * @param isFirstRequest true for a new purchase's verify, false for a remain pass.
	 */
	public ConsumeData(boolean isFirstRequest, String verifyBody) throws JSONException {
		// A missing "consumeList" gives an empty list, not an error. A body that is not a JSON
		// object throws.
		JSONArray list = new JSONObject(verifyBody).optJSONArray("consumeList");
		for (int i = 0; list != null && i < list.length(); i++) {
			// Each entry is re-serialized and parsed as a Purchase. An entry that is not an
			// object, or cannot be read, throws JSONException.
			consumeData.add(new Purchase(list.getJSONObject(i).toString()));
		}
		// isFirstRequest changes only this log label.
		IAP.logIAP("ConsumeData", (isFirstRequest ? "purchase" : "remain") + " consume : " + consumeData.size());
	}

	public List<Purchase> getConsumeData() {
		return consumeData;
	}
}
