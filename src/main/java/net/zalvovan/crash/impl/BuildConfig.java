package net.zalvovan.crash.impl;

/**
 * Build flags of the crash reporter library (a release build).
 */
final class BuildConfig {
    static final boolean DEBUG = false;
}
