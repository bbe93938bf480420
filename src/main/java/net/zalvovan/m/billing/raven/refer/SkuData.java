package net.zalvovan.m.billing.raven.refer;

/**
 * A SKU list request: the store type and the game code.
 */
public class SkuData {
	/**
	 * IAP.skuList fills this from the request's "storeCd" and sends it under "storeType".
	 */
	private final String storeType;
	private final String gameCode;

	public SkuData(String storeType, String gameCode) {
		this.storeType = storeType;
		this.gameCode = gameCode;
	}

	public String getStoreType() {
		return storeType;
	}

	public String getGameCode() {
		return gameCode;
	}
}
