package com.zalvovan.dstrikergb;

import android.content.Context;

import com.google.android.gcm.GCMBroadcastReceiver;

/**
 * Receives GCM's registration and push broadcasts and hands them to GCMCustomIntentService.
 */
public class GCMCustomBroadcastReceiver extends GCMBroadcastReceiver {
    @Override
    protected String getGCMIntentServiceClassName(Context context) {
        // GCMBroadcastReceiver starts the service named here in place of its default one.
        return GCMCustomIntentService.class.getName();
    }
}
