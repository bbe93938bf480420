/*
 * Performs one HTTP exchange on a caller-supplied executor. start queues a job that opens the
 * connection, writes the form for POST, reads the body from the input or error stream, and reports
 * a reduced status code to the callback on the worker thread. encode builds the form body and read
 * drains the answer.
 */
package net.zalvovan.m.billing.raven.network;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;

import net.zalvovan.m.billing.raven.refer.IAP;

/**
 * Makes one form-encoded exchange on the given executor and hands the outcome to the callback.
 */
public class NetworkThread {
	private static final String TAG = "NetworkThread";
	private static final int TIMEOUT_MS = 15000;

	private final NetworkEnvironment environment;
	private final ThreadPoolExecutor executor;
	private final NetworkCallback callback;

	public NetworkThread(NetworkEnvironment environment, ThreadPoolExecutor executor, NetworkCallback callback) {
		this.environment = environment;
		this.executor = executor;
		this.callback = callback;
	}

	/**
	 * @param params the form fields; null sends an empty form.
	 */
	public void start(final Map<String, String> params) {
		executor.execute(new Runnable() {
			@Override
			public void run() {
				// These defaults reach the callback when any IOException occurs, since code is
				// only set after the body has been read.
				int code = -1;
				String body = null;
				try {
					HttpURLConnection connection = (HttpURLConnection) new URL(environment.getUrl()).openConnection();
					connection.setConnectTimeout(TIMEOUT_MS);
					connection.setReadTimeout(TIMEOUT_MS);
					connection.setRequestMethod(environment.getMethod());
					// Only POST writes a body; for any other method params are ignored.
					if ("POST".equals(environment.getMethod())) {
						connection.setDoOutput(true);
						connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
						OutputStream out = connection.getOutputStream();
						out.write(encode(params).getBytes("UTF-8"));
						out.close();
					}
					int status = connection.getResponseCode();
					// Statuses of 400 and above carry their body on the error stream, which can be
					// null, hence the check below.
					InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
					body = in == null ? null : read(in);
					// Any 2xx becomes 0, so 200 and 204 both give 0, while 302 or 404 pass through
					// unchanged.
					code = status / 100 == 2 ? 0 : status;
				} catch (IOException e) {
					IAP.logIAP(TAG, environment.getUrl() + " : " + e);
				}
				callback.onReceive(code, body);
			}
		});
	}

	private static String encode(Map<String, String> params) throws IOException {
		StringBuilder form = new StringBuilder();
		if (params != null) {
			for (Map.Entry<String, String> entry : params.entrySet()) {
				// Null values are dropped, so {a="x y", b=null} encodes to "a=x+y".
				if (entry.getValue() == null) continue;
				if (form.length() > 0) form.append('&');
				form.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=').append(URLEncoder.encode(entry.getValue(), "UTF-8"));
			}
		}
		return form.toString();
	}

	private static String read(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int n;
		while ((n = in.read(buffer)) > 0) out.write(buffer, 0, n);
		in.close();
		return out.toString("UTF-8");
	}
}
