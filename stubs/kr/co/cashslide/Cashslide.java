/*
 * Stand-in for the Cashslide SDK (an ad service, not rebuilt): it logs the app's first launch with
 * the Cashslide app id it was given.
 */
package kr.co.cashslide;

import android.content.Context;
import android.util.Log;

public class Cashslide {
    private final String appId;

    public Cashslide(Context context, String appId) {
        this.appId = appId;
    }

    public void appFirstLaunched() {
        Log.i("Cashslide", "appFirstLaunched " + appId);
    }
}
