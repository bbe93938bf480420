package net.zalvovan.m.billing.raven.network.callback;

/**
 * VerifyRequest wraps this in an OnRegistCallback, so its codes are regist's codes.
 */
public interface OnVerifyCallback {
	/**
	 * @param code as for {@link OnRegistCallback#onRegist}: 0 accepted, -999 no usable answer.
	 * @param response the answer's body.
	 */
	public void onVerify(int code, String response);
}
