package net.zalvovan.m.billing.raven.helper;

/**
 * What WvHelper reports about its pages.
 */
public interface WvHelperListener {

	/**
	 * A response code paired with its message, handed to each callback along with that callback's
	 * data string. Both fields are fixed at construction.
	 */
	public static class WvHelperResponse {
		private final int response;
		private final String message;

		public WvHelperResponse(int response, String message) {
			this.response = response;
			this.message = message;
		}

		public int getResponse() {
			return response;
		}

		public String getMessage() {
			return message;
		}
	}

	public void onInitialize(WvHelperResponse response, String data);

	public void onPaymentComplete(WvHelperResponse response, String data);

	/** A page failed to load; data is its URL. */
	public void onPaymentError(WvHelperResponse response, String data);

	/** A page finished loading; data is its URL. */
	public void onPaymentFinish(WvHelperResponse response, String data);
}
