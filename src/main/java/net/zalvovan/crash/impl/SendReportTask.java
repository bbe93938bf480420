package net.zalvovan.crash.impl;

import java.util.Map;

/**
 * Runs on the report executor and uploads one stored report, passing the file name on so the
 * callback can delete it.
 */
class SendReportTask implements Runnable {
    final CrashReporterImpl owner;
    private final String fileName;
    private final Map reportData;
    private final boolean finishApp;

    SendReportTask(CrashReporterImpl crashReporterImpl, Map map, String str, boolean z) {
        this.owner = crashReporterImpl;
        this.reportData = map;
        this.fileName = str;
        this.finishApp = z;
    }

    @Override
    public void run() {
        ReportSender.sendReport(this.owner.context, this.reportData, new ReportSendCallback(this, this.fileName, this.finishApp));
    }
}
