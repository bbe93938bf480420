/*
 * Stand-in for Google Play services (a sign-in and games service, not rebuilt): the availability check.
 */
package com.google.android.gms.common;

import android.content.Context;
import android.util.Log;

import standin.PlayServices;

public class GooglePlayServicesUtil {
    public static int isGooglePlayServicesAvailable(Context context) {
        return PlayServices.availability;
    }

    /**
     * Only logs; Play services posts a notification.
     */
    public static void showErrorNotification(int errorCode, Context context) {
        Log.w("GooglePlayServicesUtil", "Google Play services error " + errorCode);
    }
}
