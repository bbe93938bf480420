package com.zalvovan.dstrikergb;

import android.content.Context;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Dates for the game: the APK's build time, and formatting.
 */
public class DateUtil {
    public static String getDate(String pattern, long timeMillis) {
        // Formats in the device's default time zone, with English month and day names.
        return new SimpleDateFormat(pattern, Locale.US).format(new Date(timeMillis));
    }

    /** The time the installed APK file was written. */
    public static long getBuildDate(Context context) {
        // lastModified gives 0 when the file cannot be read.
        return new File(context.getPackageCodePath()).lastModified();
    }
}
