package net.zalvovan.crash.impl;

import android.os.Handler;
import android.os.Looper;

/**
 * Daemon thread that posts a tick to the main looper and reports a thread dump when the tick has
 * not run after TIMEOUT_MS. After a report it waits for the main looper to run again before it
 * watches anew, so one stall gives one report.
 */
class AnrWatchdog extends Thread {
    private static final long TIMEOUT_MS = 5000;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private AnrEventListener listener;
    /**
     * volatile because the main thread writes it and the watchdog thread reads it.
     */
    private volatile boolean ticked;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            ticked = true;
        }
    };

    AnrWatchdog() {
        super("AnrWatchdog");
        // As a daemon, it never keeps the process alive.
        setDaemon(true);
    }

    void setListener(AnrEventListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        try {
            while (true) {
                // Cleared before posting, so only a tick that runs in this round counts.
                ticked = false;
                mainHandler.post(tick);
                Thread.sleep(TIMEOUT_MS);
                if (!ticked) {
                    if (listener != null) {
                        // A stall is reported 5 to about 10 s after it starts. One that begins
                        // just after a tick runs is seen only at the end of the next round.
                        listener.onThreadDump(new ThreadDumpEvent(Thread.getAllStackTraces()));
                    }
                    while (!ticked) {
                        Thread.sleep(TIMEOUT_MS);
                    }
                }
            }
        } catch (InterruptedException e) {
            // Interrupting the thread is the only way to stop it.
            CrashLogger.debug("AnrWatchdog stopped");
        }
    }
}
