/*
 * Full-screen web page for notices: the launching intent supplies the URL and whether to lock
 * landscape.
 */
package net.zalvovan.m.billing.neptune.impl;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/** Shows the page given in the "url" extra, in landscape when "landscape" is true. */
public class NMNoticeActivity extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A missing extra defaults to false, which gives sensor-driven portrait.
        if(getIntent().getBooleanExtra("landscape", false)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        }

        WebView webView = new WebView(this);
        // A plain WebViewClient keeps link taps inside this view instead of opening a browser.
        webView.setWebViewClient(new WebViewClient());
        setContentView(webView);
        webView.loadUrl(getIntent().getStringExtra("url"));
    }
}
