package net.zalvovan.m.billing.raven.helper;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

/**
 * The web view of the pay pages: loads them, carries the page's bridge, and tells its listener
 * when a page has finished or failed.
 */
public class WvHelper extends WebView {
	/**
	 * Bound to the main looper, so scripts run on the UI thread whoever calls.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());
	private WvHelperListener listener;

	public WvHelper(Context context) {
		super(context);
	}

	/**
	 * The two flags are taken as the callers give them; no use of them is known.
	 */
	public void init(Activity activity, WvHelperListener helperListener, boolean flag1, boolean flag2) {
		// The callbacks read this field when they run, so it must be set before any page loads.
		listener = helperListener;
		setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				listener.onPaymentFinish(new WvHelperListener.WvHelperResponse(0, "finish"), url);
			}

			// Called for the main frame's failures only.
			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				listener.onPaymentError(new WvHelperListener.WvHelperResponse(errorCode, description), failingUrl);
			}
		});
	}

	@SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface"})
	public void enableJavascriptInterface(Object bridge, String name) {
		getSettings().setJavaScriptEnabled(true);
		addJavascriptInterface(bridge, name);
	}

	/**
	 * Loads url with the parameters, URL-encoded, as its query.
	 */
	public void purchaseWithGetData(String url, Map<String, String> params) {
		StringBuilder query = new StringBuilder();
		for (Map.Entry<String, String> param : params.entrySet()) {
			// The query always starts with '?', so url must not already carry one.
			query.append(query.length() == 0 ? '?' : '&');
			query.append(encode(param.getKey())).append('=').append(encode(param.getValue()));
		}
		loadUrl(url + query);
	}

	private static String encode(String value) {
		try {
			// A null key or value is sent as empty, e.g. a=&b=2.
			return URLEncoder.encode(value == null ? "" : value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			// UTF-8 is always supported in Java, so this is not expected to throw.
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Runs fn('arg1','arg2',...) in the page, on the UI thread.
	 */
	public void execJavaScript(String fn, String... args) {
		StringBuilder script = new StringBuilder(fn).append('(');
		for (int i = 0; i < args.length; i++) {
			if (i > 0) script.append(',');
			// Backslashes go first so added escapes are not doubled; line breaks are escaped
			// because a quoted JavaScript string cannot span lines.
			script.append('\'').append(args[i].replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r")).append('\'');
		}
		final String js = script.append(')').toString();
		// Posted even when already on the UI thread, so the script runs after the current work
		// finishes.
		handler.post(new Runnable() {
			@Override
			public void run() {
				evaluateJavascript(js, null);
			}
		});
	}
}
