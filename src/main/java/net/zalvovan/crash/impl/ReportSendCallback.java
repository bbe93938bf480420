/*
 * Handles the upload response for one stored report file. The file is deleted from /dump_current
 * on success or on CODE_30003 and is otherwise left for a later retry. When finishApp is set, the
 * process ends through fatalExit. The reporter is reached through the owning task's owner.
 */
package net.zalvovan.crash.impl;

import java.util.Map;

class ReportSendCallback implements SendListener {
    final SendReportTask owner;
    private final String fileName;
    private final boolean finishApp;

    ReportSendCallback(SendReportTask sendReportTask, String fileName, boolean finishApp) {
        this.owner = sendReportTask;
        this.fileName = fileName;
        this.finishApp = finishApp;
    }

    @Override
    public void onResponse(ReportResult result, Map headers, String body) {
        if (result.isSuccess()) {
            CrashLogger.info(new StringBuilder(String.valueOf(this.fileName)).append(" file Send Success!\n").toString());
            CrashFileStore.deleteFile(this.owner.owner.context, "/dump_current", this.fileName);

        } else if (result.getCode() == ReportResult.CODE_30003) {
            // 이 오류 코드인 경우에도 파일을 삭제합니다.
            CrashFileStore.deleteFile(this.owner.owner.context, "/dump_current", this.fileName);
        }

        // This happens after any response, so a failed upload still ends the process.
        if (this.finishApp) {
            this.owner.owner.fatalExit();
        }
    }
}
