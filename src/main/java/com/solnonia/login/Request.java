/*
 * Sends one form-encoded POST per startRequest call and reports the outcome through Response: the
 * body on success, or the exception that stopped it. A request is made by newPostRequest, filled
 * by setParameters and then started. Nothing is sent before startRequest.
 */
package com.solnonia.login;

import android.os.Bundle;

import com.solnonia.login.constant.Behavior;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * A form POST of its parameters to the url plus the behavior's path, sent on a worker thread; the
 * callback is called once, on that thread.
 */
public class Request {

	public interface Callback {
		void onCompleted(Response response, Behavior behavior);
	}

	private final String url;
	private final Behavior behavior;
	private final Callback callback;
	private Bundle parameters = new Bundle();

	private Request(String url, Behavior behavior, Callback callback) {
		this.url = url;
		this.behavior = behavior;
		this.callback = callback;
	}

	public static Request newPostRequest(TWMSession session, String url, Behavior behavior, Callback callback) {
		return new Request(url, behavior, callback);
	}

	public void setParameters(Bundle parameters) {
		this.parameters = parameters;
	}

	/**
	 * Any exception from post() becomes a Response carrying the error, so the callback runs either
	 * way. This includes an HTTP error status, which makes getInputStream throw, and a malformed
	 * URL.
	 */
	public void startRequest() {
		new Thread(new Runnable() {
			public void run() {
				Response response;
				try {
					response = new Response(null, post());
				} catch (Exception e) {
					response = new Response(e, null);
				}
				callback.onCompleted(response, behavior);
			}
		}).start();
	}

	private String post() throws IOException {
		// Keys and values are URL-encoded as UTF-8 and joined with '&', for example
		// phoneNumber=0912345678&authCode=1234. A null value is sent as the text "null" by
		// String.valueOf.
		StringBuilder form = new StringBuilder();
		for (String key : parameters.keySet()) {
			if (form.length() > 0)
				form.append('&');
			form.append(URLEncoder.encode(key, "UTF-8")).append('=')
					.append(URLEncoder.encode(String.valueOf(parameters.get(key)), "UTF-8"));
		}
		// The path is appended as-is, so url needs its own trailing '/' to keep the two as
		// separate segments.
		HttpURLConnection connection = (HttpURLConnection) new URL(url + behavior.getPath()).openConnection();
		try {
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			OutputStream out = connection.getOutputStream();
			out.write(form.toString().getBytes("UTF-8"));
			out.close();
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int n;
			while ((n = in.read(buffer)) > 0)
				body.write(buffer, 0, n);
			in.close();
			return body.toString("UTF-8");
		} finally {
			connection.disconnect();
		}
	}
}
