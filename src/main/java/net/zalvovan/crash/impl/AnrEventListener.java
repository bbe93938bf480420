package net.zalvovan.crash.impl;

/**
 * Receives the thread dump AnrWatchdog takes when the main thread stalls.
 */
interface AnrEventListener {
    /**
     * Called on the watchdog thread, not the main thread.
     */
    void onThreadDump(ThreadDumpEvent event);
}
