/*
 * Stores the referrer extra of each incoming broadcast in private preferences, overwriting any
 * earlier value.
 */
package net.zalvovan.analytics;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Keeps the install referrer that the store's INSTALL_REFERRER broadcast carries.
 */
public class ReferralReceiver extends BroadcastReceiver {
    static final String PREFERENCES = "net.zalvovan.analytics";

    @Override
    public void onReceive(Context context, Intent intent) {
        String referrer = intent.getStringExtra("referrer");
        // A broadcast without the extra leaves the stored value unchanged. commit writes before
        // onReceive returns.
        if (referrer != null)
            context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit().putString("referrer", referrer).commit();
    }
}
