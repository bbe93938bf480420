package com.solnonia.login.constant;

/**
 * What a request asks of the login server; a request's callback gets it back.
 */
public interface Behavior {

	/** The endpoint path, relative to the session's server URL. */
	String getPath();
}
