package net.zalvovan.m.billing.raven.refer;

/**
 * The stores the module can bill through.
 */
public enum StoreType {
	/**
	 * createIAP matches this name ignoring case, so "googleplay" is accepted too.
	 */
	GooglePlay("GooglePlay");

	private final String type;

	StoreType(String type) {
		this.type = type;
	}

	public String getType() {
		return type;
	}
}
