/*
 * Holds a numeric result code and a message; isSuccess is true only for CODE_SUCCESS (0), and
 * toString prints the code in hex.
 */
package net.zalvovan.crash.impl;

class ReportResult {
	public static final int CODE_SUCCESS = 0;
	/**
	 * Each code's hex form spells the digits in its name: 65537 is 0x10001, so toString shows
	 * "Code=10001"; likewise 131073 is 0x20001 and 196609 is 0x30001.
	 */
	public static final int CODE_10001 = 65537;
	public static final int CODE_10002 = 65538;
	public static final int CODE_10003 = 65539;
	public static final int CODE_10004 = 65540;
	public static final int CODE_20001 = 131073;
	public static final int CODE_20002 = 131074;
	public static final int CODE_30001 = 196609;
	public static final int CODE_30002 = 196610;
	public static final int CODE_30003 = 196611;
	public static final int CODE_30004 = 196612;
	public static final int CODE_30005 = 196613;
	public static final int CODE_30006 = 196614;
	public static final String MESSAGE_SUCCESS = "Success";
	public static final String DOMAIN_NAME = "NETMARBLES_CRASH_REPORT_DOMAIN";
	private String domain;
	private int code;
	private String message;

	@Override
	public String toString() {
		return "Result{Domain=" + this.domain + ", Code="
				+ Integer.toHexString(this.code) + ", Message=" + this.message
				+ "}";
	}

	public ReportResult(int code, String message) {
		this.code = code;
		this.message = message;
	}

	public int getCode() {
		return this.code;
	}

	public String getMessage() {
		return this.message;
	}

	public boolean isSuccess() {
		return this.code == CODE_SUCCESS;
	}
}
