/*
 * Small helpers for the billing code: a process-wide debug switch for logging, manifest meta-data
 * lookup, and toasts.
 */
package net.zalvovan.m.billing.neptune.helper;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;
import android.widget.Toast;

public class Utility {
    /**
     * Off by default, so logIAP prints nothing until setDebuggable(true) is called.
     */
    private static boolean debuggable = false;

    public static void setDebuggable(boolean debuggable) {
        Utility.debuggable = debuggable;
    }

    public static void logIAP(String tag, String message) {
        if(debuggable) {
            Log.d(tag, message);
        }
    }

    /** The application's manifest meta-data value of the given name, or null. */
    public static String getMetaData(Context context, String name) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // Bundle.getString returns null for a value that is not a string, such as a number
            // given as meta-data.
            return info.metaData == null ? null : info.metaData.getString(name);
        } catch(PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static void showToast(Context context, String message) {
        // A null or empty message shows no toast.
        if(message != null && message.length() > 0) {
            Toast.makeText(context, message, Toast.LENGTH_LONG).show();
        }
    }
}
