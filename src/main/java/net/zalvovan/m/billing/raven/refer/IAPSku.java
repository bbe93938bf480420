package net.zalvovan.m.billing.raven.refer;

/**
 * One product of the SKU server's list: the game's item id, the store's product and market ids,
 * and the name and price to show.
 */
public class IAPSku {
	/**
	 * When IAP.skuList builds these, every field comes from optString, so a missing key gives an
	 * empty string, never null. dispAmount is display text, not a number.
	 */
	private final String itemId;
	private final String productId;
	private final String marketId;
	private final String dispName;
	private final String dispAmount;

	public IAPSku(String itemId, String productId, String marketId, String dispName, String dispAmount) {
		this.itemId = itemId;
		this.productId = productId;
		this.marketId = marketId;
		this.dispName = dispName;
		this.dispAmount = dispAmount;
	}

	public String getItemId() {
		return itemId;
	}

	public String getProductId() {
		return productId;
	}

	public String getMarketId() {
		return marketId;
	}

	public String getDispName() {
		return dispName;
	}

	public String getDispAmount() {
		return dispAmount;
	}
}
