/*
 * A Runnable queued on the reporter's thread pool that uploads one report map read from
 * /dump_current. The file name and the finishApp flag go to ReportSendCallback, which deletes the
 * file or exits the process after the response.
 */
package net.zalvovan.crash.impl;

import java.util.Map;

class SendReportTask implements Runnable {
    final CrashReporterImpl owner;
    private final String fileName;
    private final Map reportData;
    private final boolean finishApp;

    SendReportTask(CrashReporterImpl crashReporterImpl, Map map, String fileName, boolean finishApp) {
        this.owner = crashReporterImpl;
        this.reportData = map;
        this.fileName = fileName;
        this.finishApp = finishApp;
    }

    @Override
    public void run() {
        ReportSender.sendReport(this.owner.context, this.reportData, new ReportSendCallback(this, this.fileName, this.finishApp));
    }
}
