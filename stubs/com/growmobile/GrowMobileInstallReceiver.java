/*
 * Stand-in for the GrowMobile SDK's install receiver (an attribution service, not rebuilt): it
 * logs the referrer it is handed.
 */
package com.growmobile;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class GrowMobileInstallReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i("GrowMobileInstallReceiver", "referrer " + intent.getStringExtra("referrer"));
    }
}
