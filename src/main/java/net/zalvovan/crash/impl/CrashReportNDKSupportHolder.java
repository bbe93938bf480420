/*
 * Holds the single shared CrashReportNDKSupport, created when this class loads.
 */
package net.zalvovan.crash.impl;

class CrashReportNDKSupportHolder {
    static final CrashReportNDKSupport INSTANCE = new CrashReportNDKSupport();

    private CrashReportNDKSupportHolder() {
    }
}
