/*
 * Stand-in for the IGAWorks SDK's install-referrer receiver (an attribution service, not rebuilt):
 * it logs the referrer it is handed.
 */
package com.igaworks;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class IgawReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i("IgawReceiver", "referrer " + intent.getStringExtra("referrer"));
    }
}
