package net.zalvovan.crash;

import android.content.Context;

/**
 * Crash Report settings. There is one per process (CrashReporter.getConfiguration); initialize and
 * the reports read what is set here.
 */
public class CrashReportConfiguration {
    /**
     * Defaults: no popup, no immediate report, NDK support on, logging on.
     */
    private boolean lastCrashReportPopup = false;
    private boolean crashReportImmediately = false;
    private boolean ndkSupport = true;
    private boolean logging = true;
    /**
     * Null until set.
     */
    private String userKey;
    private String unityVersion;

    public CrashReportConfiguration(Context context) {
    }

    /** Whether the next start shows the last crash in a dialog. */
    public boolean isLastCrashReportPopup() {
        return lastCrashReportPopup;
    }

    public void setLastCrashReportPopup(boolean lastCrashReportPopup) {
        this.lastCrashReportPopup = lastCrashReportPopup;
    }

    public boolean isCrashReportImmediately() {
        return crashReportImmediately;
    }

    public String getUserKey() {
        return userKey;
    }

    public void setUserKey(String userKey) {
        this.userKey = userKey;
    }

    public boolean isNDKSupport() {
        return ndkSupport;
    }

    public void setNDKSupport(boolean ndkSupport) {
        this.ndkSupport = ndkSupport;
    }

    public String getUnityVersion() {
        return unityVersion;
    }

    public void setUnityVersion(String unityVersion) {
        this.unityVersion = unityVersion;
    }

    /** Whether the reporter writes to the log at all. */
    public boolean isLogging() {
        return logging;
    }

    public void setLogging(boolean logging) {
        this.logging = logging;
    }
}
