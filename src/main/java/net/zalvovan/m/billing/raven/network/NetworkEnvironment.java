/*
 * Holds one request's URL and HTTP method; NetworkThread reads both, and writes a form body only
 * when the method is "POST".
 */
package net.zalvovan.m.billing.raven.network;

/**
 * Where and how one request goes.
 */
public class NetworkEnvironment {
	private final String url;
	private final String method;

	public NetworkEnvironment(String url, String method) {
		this.url = url;
		this.method = method;
	}

	public String getUrl() {
		return url;
	}

	public String getMethod() {
		return method;
	}
}
