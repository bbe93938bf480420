package net.zalvovan.uiview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import net.zalvovan.Log;
import net.zalvovan.UiView;
import net.zalvovan.impl.SessionImpl;

/**
 * The SDK's views: the free-charge view is the ad offer wall at the URL of the setting
 * freeChargeUrl, shown in a full-screen dialog.
 */
public class UiViewImpl {
    private static final String TAG = UiViewImpl.class.getName();
    /**
     * Created eagerly, and shared by every caller.
     */
    private static final UiViewImpl instance = new UiViewImpl();

    public static UiViewImpl getInstance() {
        return instance;
    }

    /** Reports onOpened once shown and onClosed when dismissed, or onFailed when no URL is set. */
    @SuppressLint("SetJavaScriptEnabled")
    public void showFreeCharge(Activity activity, final UiView.ShowViewListener listener) {
        String url = SessionImpl.getInstance().getUrl("freeChargeUrl");
        // Null and empty both count as unset, and no dialog is made.
        if (TextUtils.isEmpty(url)) {
            Log.w(TAG, "showFreeCharge : no freeChargeUrl");
            listener.onFailed();
            return;
        }

        WebView webView = new WebView(activity);
        // JavaScript is turned on for the page, which the SuppressLint annotation covers.
        webView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // a browser.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(url);

        Dialog dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        dialog.setContentView(webView);
        // onClosed fires for any dismissal, including the back key.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                listener.onClosed();
            }
        });
        dialog.show();
        // Called right after show, not once the page has loaded.
        listener.onOpened();
    }
}
