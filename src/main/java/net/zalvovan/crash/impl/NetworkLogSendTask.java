package net.zalvovan.crash.impl;

import java.util.TimerTask;

/**
 * Timer task that sends the saved network log records once its delay has passed.
 */
class NetworkLogSendTask extends TimerTask {
    final NativeCrashManager owner;

    NetworkLogSendTask(NativeCrashManager owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        // Runs on the Timer's thread, not on the thread that scheduled the task.
        owner.sendNetworkLogs();
    }
}
