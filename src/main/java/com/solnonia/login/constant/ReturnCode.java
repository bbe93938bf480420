package com.solnonia.login.constant;

/**
 * The login server's "returnCode" values; EnumUtils finds a constant by its value.
 */
public enum ReturnCode {
	OK("0000");

	private final String value;

	ReturnCode(String value) {
		this.value = value;
	}

	/** The value the server sends. */
	@Override
	public String toString() {
		return value;
	}
}
