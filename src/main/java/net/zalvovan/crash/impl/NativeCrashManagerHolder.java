/*
 * Holds the single shared NativeCrashManager, created when this class loads.
 */
package net.zalvovan.crash.impl;

class NativeCrashManagerHolder {
    static final NativeCrashManager INSTANCE = new NativeCrashManager();

    private NativeCrashManagerHolder() {
    }
}
