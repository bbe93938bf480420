package com.solnonia.login;

import net.zalvovan.Result;

/**
 * The login server's answer to a Request: its body, or the error that stopped it.
 */
public class Response {
	private final Result error;
	private final String rawResponse;

	Response(Result error, String rawResponse) {
		this.error = error;
		this.rawResponse = rawResponse;
	}

	/** null when the server answered with HTTP 200. */
	public Result getError() {
		return error;
	}

	public String getRawResponse() {
		return rawResponse;
	}
}
