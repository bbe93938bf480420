/*
 * Lets Unity create, place, show, load and remove one full-screen web view on top of its own view.
 * Init must run first: it stores the activity and builds the view, and every other method reads
 * both. Each call queues its work on the UI thread in call order, so a LoadURL made right after
 * Init finds the view already created.
 */
package com.zalvovan.dstrikergb;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

/**
 * A WebView laid over the Unity view. Unity calls in from its own thread, so each call runs on the
 * activity's UI thread.
 */
public class WebViewPlugin {
    private Activity activity;
    private WebView webView;

    public void Init(String gameObject, final Activity activity) {
        this.activity = activity;
        activity.runOnUiThread(new Runnable() {
            public void run() {
                webView = new WebView(activity);
                // A plain WebViewClient keeps links loading inside this view instead of handing
                // them to a browser app.
                webView.setWebViewClient(new WebViewClient());
                // The view starts as GONE, so it takes no space until SetVisibility(true).
                webView.setVisibility(View.GONE);
                activity.addContentView(webView, new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            }
        });
    }

    public void Destroy() {
        activity.runOnUiThread(new Runnable() {
            public void run() {
                ((ViewGroup) webView.getParent()).removeView(webView);
                webView.destroy();
            }
        });
    }

    public void SetMargins(final int left, final int top, final int right, final int bottom) {
        activity.runOnUiThread(new Runnable() {
            public void run() {
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) webView.getLayoutParams();
                // Margins are in pixels and shrink the view inward from its full-screen size.
                params.setMargins(left, top, right, bottom);
                webView.setLayoutParams(params);
            }
        });
    }

    public void SetVisibility(final boolean visibility) {
        activity.runOnUiThread(new Runnable() {
            public void run() {
                webView.setVisibility(visibility ? View.VISIBLE : View.GONE);
            }
        });
    }

    public void LoadURL(final String url) {
        activity.runOnUiThread(new Runnable() {
            public void run() {
                webView.loadUrl(url);
            }
        });
    }
}
