package net.zalvovan.crash.impl;

import android.util.Log;

import net.zalvovan.crash.CrashReporter;

/**
 * Log wrapper of the crash reporter. A message is formatted only when arguments are given, since
 * messages may hold '%'. Debug lines show when debug mode, verbose mode or level D is on; nothing
 * shows while the configuration's logging is off.
 */
class CrashLogger {
    private static String tag = CrashConstants.LOG_TAG;
    private static boolean debugMode = false;
    private static boolean verbose = false;
    private static LogLevel level = null;

    public static void setTag(String newTag) {
        tag = newTag;
    }

    public static void setDebugMode(boolean on) {
        debugMode = on;
    }

    public static void setVerbose(boolean on) {
        verbose = on;
    }

    public static void setLevel(LogLevel newLevel) {
        level = newLevel;
    }

    /** The class name without its package, as stack frames show it. */
    public static String formatClassName(String className) {
        // "a.b.Foo" gives "Foo"; a name with no dot comes back whole, since lastIndexOf gives -1.
        return className.substring(className.lastIndexOf('.') + 1);
    }

    public static void debug(String message, Object... args) {
        if (isDebug()) {
            Log.d(tag, format(message, args));
        }
    }

    public static void debugWithThrowable(String message, Throwable throwable) {
        if (isDebug()) {
            // The message isn't formatted here, so a '%' in it prints as is.
            Log.d(tag, message, throwable);
        }
    }

    public static void info(String message) {
        infoWithTag(tag, message);
    }

    public static void infoWithTag(String infoTag, String message) {
        if (isLogging()) {
            Log.i(infoTag, message);
        }
    }

    public static void warn(String message, Object... args) {
        if (isLogging()) {
            Log.w(tag, format(message, args));
        }
    }

    public static void error(String message) {
        if (isLogging()) {
            Log.e(tag, message);
        }
    }

    public static void error(String message, Throwable throwable, Object... args) {
        if (isLogging()) {
            Log.e(tag, format(message, args), throwable);
        }
    }

    private static boolean isDebug() {
        // Debug lines also need logging to be on; a null level counts as not D.
        return (debugMode || verbose || level == LogLevel.D) && isLogging();
    }

    private static boolean isLogging() {
        // Read on each call, so turning the configuration's logging off takes effect at once.
        return CrashReporter.getConfiguration(null).isLogging();
    }

    private static String format(String message, Object... args) {
        // With no arguments the message is used as is, so "100%" logs without a format error.
        return (args == null || args.length == 0) ? message : String.format(message, args);
    }
}
