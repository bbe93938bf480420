/*
 * Stand-in for the GCM client library's GCMBaseIntentService (Google's push service, not rebuilt).
 * It hands each GCM intent that GCMBroadcastReceiver starts it with to the app's callbacks: a
 * REGISTRATION intent to onRegistered, onUnregistered or onError, a RECEIVE intent (a push
 * message) to onMessage.
 */
package com.google.android.gcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

public abstract class GCMBaseIntentService extends IntentService {
    public static final String ACTION_REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";
    public static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";

    protected GCMBaseIntentService() {
        super("GCMIntentService");
    }

    protected abstract void onMessage(Context context, Intent intent);

    protected abstract void onError(Context context, String errorId);

    protected abstract void onRegistered(Context context, String registrationId);

    protected abstract void onUnregistered(Context context, String registrationId);

    /**
     * Unlike the GCM library, this takes no wake lock and never retries SERVICE_NOT_AVAILABLE.
     */
    @Override
    protected final void onHandleIntent(Intent intent) {
        Context context = getApplicationContext();
        if (ACTION_REGISTRATION.equals(intent.getAction())) {
            if (intent.getStringExtra("registration_id") != null)
                onRegistered(context, intent.getStringExtra("registration_id"));
            else if (intent.getStringExtra("unregistered") != null)
                onUnregistered(context, intent.getStringExtra("unregistered"));
            else
                onError(context, intent.getStringExtra("error"));
        } else if (ACTION_RECEIVE.equals(intent.getAction())) {
            onMessage(context, intent);
        }
    }
}
