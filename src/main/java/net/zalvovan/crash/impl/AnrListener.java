/*
 * Turns a thread dump from the ANR watchdog into a plain-text report and passes it to the owning
 * reporter. The main looper's thread is written first as thread 1. It is then removed from the
 * map, so the loop numbers the remaining threads from 2 in the map's iteration order. Each thread
 * block has a name/state line followed by one stack frame per line.
 */
package net.zalvovan.crash.impl;

import android.os.Looper;

import java.util.Map;
import java.util.Set;

class AnrListener implements AnrEventListener {
    private static final String TEXT_FIRST_LINE = "Application Not Responding";
    private static final String TEXT_THREAD_NAME = "Thread Name : %s / Thread state : %s";

    final CrashReporterImpl owner; // parent

    AnrListener(CrashReporterImpl crashReporterImpl) {
        this.owner = crashReporterImpl;
    }

    @Override
    public void onThreadDump(ThreadDumpEvent event) {
        Map map = event.getStackTraces();
        // Dumps that arrive before startSdk sets initialized are dropped, and so is an event with
        // no stack map.
        if (!this.owner.initialized || map == null) {
            return;
        }

        StringBuilder builder = new StringBuilder();
        builder.append(TEXT_FIRST_LINE + "\n");
        builder.append("\n");

        Thread mainThread = Looper.getMainLooper().getThread();
        StackTraceElement[] mainThreadElements = (StackTraceElement[]) map.get(mainThread);

        builder.append("Thread " + "1" + ":\n");
        builder.append(String.format(TEXT_THREAD_NAME + "\n", mainThread.getName(), mainThread.getState().name()));
        for (StackTraceElement mainThreadElement : mainThreadElements) {
            builder.append(mainThreadElement.toString() + "\n");
        }
        // Removing the main thread keeps it from being listed twice; this changes the event's own
        // map.
        map.remove(mainThread);

        builder.append("\n");

        int index = 2;
        for (Map.Entry<Thread, StackTraceElement[]> entry : (Set<Map.Entry<Thread, StackTraceElement[]>>) map.entrySet()) {
            Thread thread = entry.getKey();

            builder.append("Thread " + index++ + ":\n");
            builder.append(String.format(TEXT_THREAD_NAME + "\n", thread.getName(), thread.getState().name()));

            for (StackTraceElement object : entry.getValue()) {
                builder.append(object.toString() + "\n");
            }

            builder.append("\n");
        }

        // Because finishApp is true, handleAnr uploads pending reports at once; it passes sync
        // (false) on, so the upload callbacks do not end the process.
        owner.handleAnr(builder.toString(), CrashType.ANR, true, false);
    }
}
