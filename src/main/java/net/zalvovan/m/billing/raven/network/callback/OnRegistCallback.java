package net.zalvovan.m.billing.raven.network.callback;

/**
 * Only code 0 means accepted. Any other value is a failure.
 */
public interface OnRegistCallback {
	/**
	 * @param code 0 when the server accepted, its resCode or the transport's code otherwise, -999
	 *             when no usable answer came.
	 * @param result the answer's body.
	 */
	public void onRegist(int code, String result);
}
