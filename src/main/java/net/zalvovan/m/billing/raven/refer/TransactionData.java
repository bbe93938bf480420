/*
 * Holds one purchase request's store type, game code, platform id, platform code, mode flag and a
 * string-to-string parameter map, and converts it to and from a flat JSON object. getObject and
 * toJSONString use the same keys, and both carry the parameters under "payload" as an array of
 * one-entry objects. Parameters are added after construction through addParam, and getParams hands
 * out the live map.
 */
package net.zalvovan.m.billing.raven.refer;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import net.zalvovan.m.billing.raven.helper.NmsUtility;
import net.zalvovan.m.billing.raven.helper.Utility;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TransactionData {

	private String storeType = "";
	private String gameCode = "";
	private String platformId = "";
	private String platformCode = "";
	private String modeFlag = "";
	private Map<String, String> params = new HashMap<String, String>();

	/**
	 * Fills in everything but the game code: the GooglePlay store type, the current player ID, a
	 * fixed platform code and mode "FR".
	 */
	public TransactionData(String gameCode) {
		storeType = StoreType.GooglePlay.getType();
		this.gameCode = gameCode;

		platformId = NmsUtility.getPlayerID();
		platformCode = "zalvovan";
		modeFlag = "FR";
	}

	public TransactionData(String storeType, String gameCode, String platformID, String platformCode) {
		this.storeType = storeType;
		this.gameCode = gameCode;
		this.platformId = platformID;
		this.platformCode = platformCode;
		this.modeFlag = "FR";
	}

	/**
	 * Missing keys become empty strings through optString, so JSON without "modeFlag" yields an
	 * empty mode flag rather than the constructor's "FR". An empty or absent platformId falls back
	 * to the current player ID. Throws JSONException when the text is not a JSON object.
	 */
	public static TransactionData getObject(String json) throws JSONException {
		JSONObject jsonObject = new JSONObject(json);

		String storeCode = jsonObject.optString("StoreCD");
		String gameCode = jsonObject.optString("gameCode");
		String platformId = jsonObject.optString("platformId");
		String platformCode = jsonObject.optString("platformCode");

		String platformIdVal = null;
		if (Utility.isEmpty(platformId)) {
			platformIdVal = NmsUtility.getPlayerID();
		} else {
			platformIdVal = platformId;
		}

		TransactionData data = new TransactionData(storeCode, gameCode, platformIdVal, platformCode);
		data.setModeFlag(jsonObject.optString("modeFlag"));

		if (jsonObject.has("payload")) {
			JSONArray jsonArray = jsonObject.optJSONArray("payload");

			if (jsonArray != null && jsonArray.length() > 0) {
				// One array element may hold several keys, and all of them are merged into one
				// map, so a repeated key keeps the last value seen.
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject param = jsonArray.optJSONObject(i);
					Iterator<String> iterator = param.keys();
					while (iterator.hasNext()) {
						String key = iterator.next();
						data.addParam(key, param.optString(key));
					}
				}
			}
		}

		return data;
	}

	public void addParam(String key, String value) {
		params.put(key, value);
	}

	public String getGameCode() {
		return gameCode;
	}

	public String getModeFlag() {
		return modeFlag;
	}

	public String getParam(String key) {
		return params.get(key);
	}

	public Map<String, String> getParams() {
		return params;
	}

	public String getPlatformCode() {
		return platformCode;
	}

	public String getPlatformId() {
		return platformId;
	}

	public String getStoreType() {
		return storeType;
	}

	public void setModeFlag(String modeFlag) {
		this.modeFlag = modeFlag;
	}

	public String toJSONString() {
		JSONObject obj = new JSONObject();
		try {
			obj.put("StoreCD", storeType);
			obj.put("gameCode", gameCode);
			obj.put("platformId", platformId);
			obj.put("platformCode", platformCode);
			obj.put("modeFlag", modeFlag);
			// Each entry becomes its own one-key object, e.g. {a=1,b=2} gives
			// [{"a":"1"},{"b":"2"}] in map iteration order.
			if (params.size() > 0) {
				JSONArray jsonArray = new JSONArray();
				for (Map.Entry<String, String> param : params.entrySet()) {
					JSONObject jObj = new JSONObject();
					jObj.put(param.getKey(), param.getValue());
					jsonArray.put(jObj);
				}
				if (jsonArray.length() > 0) {
					// Stored as the array itself, which getObject reads back with optJSONArray.
					obj.put("payload", jsonArray);
				}
			}
		} catch (JSONException e) {
			// Returns null rather than partial JSON when any put fails.
			e.printStackTrace();
			return null;
		}
		
		return obj.toString();
	}
}
