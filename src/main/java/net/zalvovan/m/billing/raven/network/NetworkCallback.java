package net.zalvovan.m.billing.raven.network;

/**
 * This runs off the main thread. Post to a Handler before touching views.
 */
public interface NetworkCallback {
	/**
	 * Called on the worker thread once the exchange ends.
	 * @param conResCode 0 when the server answered with a 2xx status, the HTTP status otherwise,
	 *                   -1 when no answer came.
	 * @param body the answer's body, or null.
	 */
	public void onReceive(int conResCode, String body);
}
