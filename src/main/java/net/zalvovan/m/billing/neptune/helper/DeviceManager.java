/*
 * Reads device facts for the billing helpers: the SIM line's phone number, plus two separate
 * tablet tests. One test uses the configured screen size class, the other the physical diagonal
 * derived from pixel density.
 */
package net.zalvovan.m.billing.neptune.helper;

import android.content.Context;
import android.content.res.Configuration;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

public class DeviceManager {

    public static DeviceInfo getDeviceInfo(Context context) {
        String phoneNumber = null;

        try {
            TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // Without phone-state permission this throws SecurityException; the number then stays
            // null, and the message is logged only when Utility's debug flag is on.
            phoneNumber = telephony.getLine1Number();
        } catch(SecurityException e) {
            Utility.logIAP("DeviceManager", "phone number not permitted");
        }

        return new DeviceInfo(phoneNumber);
    }

    /** The screen is of the large or xlarge size class. */
    public static boolean isTabletDevice(Context context) {
        int size = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /** The screen's diagonal is at least 7 inches. */
    public static boolean isTablet(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Pixels over dots per inch give inches: 1600 px at 320 dpi is 5 in, 2560 px is 8 in,
        // diagonal about 9.4, so true.
        double width = metrics.widthPixels / metrics.xdpi;
        double height = metrics.heightPixels / metrics.ydpi;
        return Math.sqrt(width * width + height * height) >= 7.0;
    }
}
