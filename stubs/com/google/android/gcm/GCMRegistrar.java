/*
 * Stand-in for the GCM client library's GCMRegistrar together with the push service behind it
 * (Google's push service, not rebuilt): register makes a registration id for the app and the
 * sender ids and hands it back to the app as GCM does, in a REGISTRATION broadcast to the app's
 * package.
 */
package com.google.android.gcm;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import java.util.UUID;

public class GCMRegistrar {
    public static void register(Context context, String... senderIds) {
        Intent intent = new Intent(GCMBaseIntentService.ACTION_REGISTRATION);
        intent.setPackage(context.getPackageName());
        if (senderIds.length == 0 || TextUtils.isEmpty(senderIds[0]))
            intent.putExtra("error", "INVALID_SENDER");
        else
            intent.putExtra("registration_id", TextUtils.join(".", senderIds) + ":" + UUID.randomUUID());
        context.sendBroadcast(intent);
    }
}
