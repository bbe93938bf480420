/*
 * Stand-in for the MobileAppTracker SDK's install receiver (an attribution service, not rebuilt):
 * it logs the referrer it is handed.
 */
package com.mobileapptracker;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class Tracker extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i("Tracker", "referrer " + intent.getStringExtra("referrer"));
    }
}
