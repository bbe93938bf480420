/*
 * Holds the one CrashReporterImpl, which is created when this holder class first loads.
 */
package net.zalvovan.crash.impl;

class CrashReporterHolder {
    static final CrashReporterImpl instance = new CrashReporterImpl();

    private CrashReporterHolder() {
    }
}
