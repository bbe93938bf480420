package com.solnonia.login.constant;

/**
 * Request codes of the login screens; COUNTRY_CODE is also the country picker's result code.
 */
public enum RequestCode {
	LOGIN(1001),
	COUNTRY_CODE(1002),
	VERIFY_SMS(1003);

	private final int requestCode;

	RequestCode(int requestCode) {
		this.requestCode = requestCode;
	}

	public int getRequestCode() {
		return requestCode;
	}
}
