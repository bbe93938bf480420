package net.zalvovan.crash.impl;

import java.util.Map;

/**
 * The stack of every live thread (Thread to StackTraceElement[]) at the moment a stall was seen.
 */
class ThreadDumpEvent {
    private final Map stackTraces;

    ThreadDumpEvent(Map stackTraces) {
        // The caller's map itself is kept, so later changes to it show here.
        this.stackTraces = stackTraces;
    }

    Map getStackTraces() {
        return stackTraces;
    }
}
