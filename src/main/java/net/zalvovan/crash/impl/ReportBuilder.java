/*
 * Writes into the caller's map instead of returning one, so keys already there are replaced. The
 * run-wide fields go in first, and the values read at crash time come after them, so those win on
 * any shared key.
 */
package net.zalvovan.crash.impl;

import android.content.Context;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

import net.zalvovan.crash.CrashReporter;

import org.json.JSONObject;

/**
 * Fills a report: the run's fields from DeviceInfoCollector, the state of the device at the crash,
 * the stack trace (or the dump text), the breadcrumbs, the native libraries' hashes, and the game
 * code and user key. Every value is a string under its ReportField name.
 */
class ReportBuilder {

    static void build(Context context, Map out, CrashType type, Throwable throwable, String dumpMsg) {
        GameCodeManager gameCodeManager = GameCodeManager.getInstance();
        DeviceInfoCollector.getInstance().copyTo(out);
        put(out, ReportField.FREE_MEM_SIZE, DeviceInfoUtils.getAvailableMemoryMb(context));
        // A new formatter on each call, in Locale.US. The text is the device's local time and does
        // not include the zone.
        put(out, ReportField.CRASH_DATE, new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()));
        // The sum of GameCodeManager's timestamp and offset is stored as one value.
        put(out, ReportField.CRASH_TIMESTAMP, gameCodeManager.getTimestamp() + gameCodeManager.getTimeOffset());
        put(out, ReportField.LOCALE, Locale.getDefault());
        put(out, ReportField.TIME_ZONE, DeviceInfoUtils.getTimeZoneOffset());
        put(out, ReportField.CARRIER, gameCodeManager.getCarrier());
        put(out, ReportField.ORIENTATION, DeviceInfoUtils.getScreenOrientation(context));
        put(out, ReportField.BATTERY, DeviceInfoUtils.getBatteryLevel(context));
        // The same storage helpers fill the SD fields with true and the DISK fields with false.
        put(out, ReportField.SD_TOTAL, DeviceInfoUtils.getStorageTotalMb(true));
        put(out, ReportField.SD_FREE, DeviceInfoUtils.getStorageFreeMb(true));
        put(out, ReportField.DISK_TOTAL, DeviceInfoUtils.getStorageTotalMb(false));
        put(out, ReportField.DISK_FREE, DeviceInfoUtils.getStorageFreeMb(false));
        // A dump text, when given, replaces the Throwable's trace. With neither, the field is "".
        put(out, ReportField.STACK_TRACE, (dumpMsg != null) ? dumpMsg : stackTrace(throwable));
        put(out, ReportField.BREADCRUMB, BreadcrumbTracker.getInstance().toJson());
        put(out, ReportField.FILE_PATH, DeviceInfoUtils.getFilesDirPath(context));
        put(out, ReportField.PIRATED, DeviceInfoUtils.isDeviceRooted());
        // The data-dir map is stored as its JSON text inside this one string field.
        put(out, ReportField.SO_DATA, new JSONObject(gameCodeManager.getDataDirMap()));
        put(out, ReportField.UNITY_VERSION, CrashReporter.getConfiguration(context).getUnityVersion());
        // These two keys are CrashConstants strings, not ReportField names, and go through the
        // private put.
        put(out, CrashConstants.GAME_CD_KEY, gameCodeManager.getGameCode());
        put(out, CrashConstants.USER_KEY_REPORT, gameCodeManager.getPlayerId());
    }

    /** Puts the value's text under the field's name; null gives "". */
    static void put(Map out, ReportField field, Object value) {
        // The enum constant's name() is the key, so renaming a ReportField constant changes that
        // key in every report built after the change.
        put(out, field.name(), value);
    }

    private static void put(Map out, String key, Object value) {
        // null is stored as "" and not as "null". For example, a null value stores "", and 3
        // stores "3".
        out.put(key, (value == null) ? "" : String.valueOf(value));
    }

    private static String stackTrace(Throwable throwable) {
        // Lets build pass a null Throwable when only a dump text, or nothing, is given.
        if (throwable == null) {
            return "";
        }
        StringWriter text = new StringWriter();
        throwable.printStackTrace(new PrintWriter(text));
        return text.toString();
    }
}
