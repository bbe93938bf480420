/*
 * Hosts the payment page: a FrameLayout stacking a full-size white loading label over a WebView,
 * covering the page while it loads. init must run first, because it stores the activity and
 * listener the other methods use and installs the clients that report page events. The bridge
 * should be added with enableJavascriptInterface before purchaseWithPostData loads a page. A page
 * start shows the label, and a page finish hides it.
 */
package net.zalvovan.m.billing.neptune.helper;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

import com.zalvovan.dstrikergb.R;

import net.zalvovan.m.billing.neptune.helper.WvHelperListener.WvHelperResponse;

/**
 * The payment page: a WebView under a loading message. Reaching the success URL completes the
 * payment with that URL as the message; the page closing its window is the user's cancel.
 */
public class WvHelper extends FrameLayout {
    /**
     * Bound to the main looper, so the init callback runs on the UI thread whatever thread calls
     * init.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final WebView webView;
    private final TextView loading;

    private Activity activity;
    private WvHelperListener listener;
    private String successUrl;

    public WvHelper(Context context) {
        super(context);

        webView = new WebView(context);
        addView(webView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        loading = new TextView(context);
        loading.setGravity(Gravity.CENTER);
        loading.setBackgroundColor(Color.WHITE);
        loading.setTextColor(Color.BLACK);
        // Added after the WebView, so it is drawn on top and hides the page while visible.
        addView(loading, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * @param loadingMsg - the loading message, null for the default
     * @param successUrl - the page that ends a payment
     */
    public void init(Activity activity, WvHelperListener listener, String loadingMsg, String successUrl) {
        this.activity = activity;
        this.listener = listener;
        this.successUrl = successUrl;

        loading.setText(loadingMsg != null ? loadingMsg : activity.getString(R.string.neptune_loading));
        webView.setWebViewClient(new PageClient());
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onCloseWindow(WebView window) {
                // Reached when the page's script closes its window.
                WvHelper.this.listener.onPaymentError(WvHelperResponse.PAYMENT_CANCEL, "closed by the user");
            }
        });

        // after init has returned: the caller adds this view only once its own layout is set
        handler.post(new Runnable() {
            @Override
            public void run() {
                WvHelper.this.listener.onInitialize(WvHelperResponse.INITIALIZE_OK, null);
            }
        });
    }

    public void enableJavascriptInterface(Object bridge, String name) {
        // JavaScript is off by default in a WebView, and the bridge is reachable only from script.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.addJavascriptInterface(bridge, name);
    }

    /** Calls the page's function(param) on the UI thread. */
    public void execJavaScript(String function, String param) {
        // Backslashes are escaped before quotes so each quote's added backslash is not doubled:
        // param it's becomes fn('it\'s').
        final String script = function + "('" + param.replace("\\", "\\\\").replace("'", "\\'") + "')";

        // Uses the activity stored by init, so init must come first.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                webView.evaluateJavascript(script, null);
            }
        });
    }

    /** Posts the parameters to the URL as a form. */
    public void purchaseWithPostData(String url, Map<String, String> params) {
        StringBuilder form = new StringBuilder();

        try {
            for(Map.Entry<String, String> param : params.entrySet()) {
                // Each pair is form-encoded and joined with "&": {"a b":"1"} gives "a+b=1". A null
                // value is sent as the text null. The map's iteration order sets the field order.
                form.append(form.length() > 0 ? "&" : "").append(URLEncoder.encode(param.getKey(), "UTF-8"))
                        .append('=').append(URLEncoder.encode(String.valueOf(param.getValue()), "UTF-8"));
            }
            webView.postUrl(url, form.toString().getBytes("UTF-8"));
        } catch(UnsupportedEncodingException e) {
            listener.onPaymentError(WvHelperResponse.PAYMENT_ERROR, e.toString());
        }
    }

    public void changeLodingDisplayMsg(String msg) {
        loading.setText(msg);
    }

    public void dispose() {
        // Views are removed before the WebView is destroyed; the helper cannot be used afterwards.
        removeAllViews();
        webView.destroy();
    }

    private class PageClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // A prefix match, so a query string after the success URL still counts. Returning true
            // keeps the WebView from loading that page.
            if(url.startsWith(successUrl)) {
                listener.onPaymentComplete(WvHelperResponse.PAYMENT_COMPLETE, url);
                return true;
            }
            return false;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            loading.setVisibility(VISIBLE);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            loading.setVisibility(GONE);
            // Reported for every page that finishes, not only the last one.
            listener.onPaymentFinish(WvHelperResponse.PAYMENT_FINISH, url);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            listener.onPaymentError(WvHelperResponse.PAYMENT_ERROR, description);
        }
    }
}
