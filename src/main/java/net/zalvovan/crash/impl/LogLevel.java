package net.zalvovan.crash.impl;

/**
 * Log levels for CrashLogger.setLevel; D shows debug lines.
 */
enum LogLevel {
    /**
     * The only level; CrashLogger treats a null level as not D.
     */
    D
}
