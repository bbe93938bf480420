package com.solnonia.login;

/**
 * The login server's answer to a Request: its body, or the error that stopped it.
 */
public class Response {
	private final Exception error;
	private final String rawResponse;

	Response(Exception error, String rawResponse) {
		this.error = error;
		this.rawResponse = rawResponse;
	}

	/** null when the server answered. */
	public Exception getError() {
		return error;
	}

	public String getRawResponse() {
		return rawResponse;
	}
}
