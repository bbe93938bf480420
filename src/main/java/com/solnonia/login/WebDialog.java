package com.solnonia.login;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Shows the page at serverUrl + path in a WebView.
 */
public class WebDialog extends Dialog {

	public WebDialog(Context context, String serverUrl, String path, Bundle parameters, boolean isStaging, int theme,
			DialogInterface.OnDismissListener listener) {
		super(context, theme);
		WebView webView = new WebView(context);
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(serverUrl + path);
		setContentView(webView);
		setOnDismissListener(listener);
	}

	/** Whether the back key closes the dialog. */
	public void setAllowBack(boolean allowBack) {
		setCancelable(allowBack);
	}
}
