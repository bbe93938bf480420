/*
 * Login server endpoints; Request appends each constant's path straight onto the session's server
 * URL.
 */
package com.solnonia.login.constant;

/**
 * The login server's endpoints.
 */
public enum RequestBehavior implements Behavior {
	ENTRY_PHONE("entryPhone"),
	VERIFY_SMS("verifySms");

	private final String path;

	RequestBehavior(String path) {
		this.path = path;
	}

	public String getPath() {
		return path;
	}
}
