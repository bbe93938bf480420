/*
 * Fills one shared map with app, build and device fields under ReportField names. Both methods
 * lock the instance, so a copy never sees a half-filled map.
 */
package net.zalvovan.crash.impl;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;

import java.util.HashMap;
import java.util.Map;

/**
 * Collects the report fields that stay the same for the whole run (app, build, device), once at
 * start; ReportBuilder copies them into each report.
 */
class DeviceInfoCollector {
    private static final DeviceInfoCollector INSTANCE = new DeviceInfoCollector();

    private final Map info = new HashMap();

    static DeviceInfoCollector getInstance() {
        return INSTANCE;
    }

    /**
     * Must run before copyTo, or reports lack these fields. Calling it again overwrites the same
     * keys.
     */
    synchronized void init(Context context) {
        PackageInfo packageInfo = CrashUtils.getPackageInfo(context);
        ReportBuilder.put(info, ReportField.PACKAGE_NAME, context.getPackageName());
        ReportBuilder.put(info, ReportField.APP_VERSION_NAME, packageInfo.versionName);
        // versionCode is an int, and put stores its text, so 42 becomes "42".
        ReportBuilder.put(info, ReportField.APP_VERSION_CODE, packageInfo.versionCode);
        ReportBuilder.put(info, ReportField.ANDROID_VERSION, Build.VERSION.RELEASE);
        ReportBuilder.put(info, ReportField.PHONE_MODEL, Build.MODEL);
        ReportBuilder.put(info, ReportField.BUILD, Build.FINGERPRINT);
        ReportBuilder.put(info, ReportField.BRAND, Build.BRAND);
        ReportBuilder.put(info, ReportField.PRODUCT, Build.PRODUCT);
        ReportBuilder.put(info, ReportField.DISPLAY, Build.DISPLAY);
        ReportBuilder.put(info, ReportField.DEVICE_ID, DeviceInfoUtils.getDeviceId(context));
        ReportBuilder.put(info, ReportField.TOTAL_MEM_SIZE, DeviceInfoUtils.getTotalMemoryMb(context));
    }

    synchronized void copyTo(Map out) {
        // putAll replaces any keys the report already holds, so values put after this call win
        // over these.
        out.putAll(info);
    }
}
