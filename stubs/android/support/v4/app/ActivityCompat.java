/*
 * Stand-in for the Android support library's ActivityCompat (the runtime-permission calls, which
 * no served support-v4 build holds): each call is handed to the platform's own API.
 */
package android.support.v4.app;

import android.app.Activity;
import android.content.Context;

/**
 * No API-level check here, unlike the support library.
 */
public class ActivityCompat {
    public static int checkSelfPermission(Context context, String permission) {
        return context.checkSelfPermission(permission);
    }

    public static boolean shouldShowRequestPermissionRationale(Activity activity, String permission) {
        return activity.shouldShowRequestPermissionRationale(permission);
    }

    public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        activity.requestPermissions(permissions, requestCode);
    }
}
