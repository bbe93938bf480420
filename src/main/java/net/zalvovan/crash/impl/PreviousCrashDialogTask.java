/*
 * Runs on the UI thread after checkPreviousCrash posts it. It creates and shows the previous-crash
 * dialog and stores it on the owner, and the stored dialog stops later posts.
 */
package net.zalvovan.crash.impl;

import android.app.Activity;

class PreviousCrashDialogTask implements Runnable {
    final CrashReporterImpl owner;
    private final String message;

    PreviousCrashDialogTask(CrashReporterImpl crashReporterImpl, String reason) {
        this.owner = crashReporterImpl;
        this.message = reason;
    }

    @Override
    public void run() {
        this.owner.crashDialog = new CrashDialog((Activity) this.owner.context, android.R.style.Theme_Black_NoTitleBar, this.message);
        this.owner.crashDialog.show();
    }
}
