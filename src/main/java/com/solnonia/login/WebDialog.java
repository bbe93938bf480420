package com.solnonia.login;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Shows the page at serverUrl + path, with the parameters as its query, in a WebView.
 */
public class WebDialog extends Dialog {

	public WebDialog(Context context, String serverUrl, String path, Bundle parameters, boolean isStaging, int theme,
			DialogInterface.OnDismissListener listener) {
		super(context, theme);
		Uri.Builder uri = Uri.parse(serverUrl + path).buildUpon();
		if (parameters != null) {
			for (String key : parameters.keySet())
				uri.appendQueryParameter(key, String.valueOf(parameters.get(key)));
		}
		WebView webView = new WebView(context);
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(uri.build().toString());
		setContentView(webView);
		setOnDismissListener(listener);
	}

	/** Whether the back key closes the dialog. */
	public void setAllowBack(boolean allowBack) {
		setCancelable(allowBack);
	}
}
