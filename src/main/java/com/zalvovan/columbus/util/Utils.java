/*
 * Converts between epoch milliseconds and UTC timestamp strings in one fixed pattern.
 */
package com.zalvovan.columbus.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Time helpers; every date string is UTC in the form "2017-06-28T02:19:27.000Z".
 */
public class Utils {
    private static final String UTC_DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";

    public static long getCurrentTimeMillis() {
        return System.currentTimeMillis();
    }

    /**
     * A null or unparsable date gives 0.
     */
    public static long getMillis(String utc) {
        if (utc == null) {
            return 0;
        }
        try {
            // parse reads only a leading match of the pattern, so any trailing text after the
            // millis and Z is ignored.
            return getUTCDateFormat().parse(utc).getTime();
        } catch (ParseException e) {
            return 0;
        }
    }

    public static String getDateAndTimeUTC() {
        return getDateAndTimeUTC(getCurrentTimeMillis());
    }

    public static String getDateAndTimeUTC(long millis) {
        return getUTCDateFormat().format(new Date(millis));
    }

    /**
     * Each call builds a new formatter because SimpleDateFormat is not thread-safe. The 'Z' in the
     * pattern is a literal, so the zone must be set to UTC for it to hold, and Locale.US keeps the
     * digits ASCII.
     */
    private static SimpleDateFormat getUTCDateFormat() {
        SimpleDateFormat dateFormat = new SimpleDateFormat(UTC_DATE_FORMAT, Locale.US);
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        return dateFormat;
    }
}
