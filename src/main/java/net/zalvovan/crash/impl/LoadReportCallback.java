/*
 * Handles the reply to a load report. A failed fresh report is saved and marked pending for
 * resend. A success, or any reply to a resend, clears the pending flag.
 */
package net.zalvovan.crash.impl;

import java.util.Map;

import org.json.JSONObject;

class LoadReportCallback implements SendListener {
	private final JSONObject originalReport;
	final NativeCrashManager owner;
	private final JSONObject payload;

	LoadReportCallback(NativeCrashManager owner, JSONObject originalReport, JSONObject payload) {
		this.owner = owner;
		this.originalReport = originalReport;
		this.payload = payload;
	}

	@Override
	public void onResponse(ReportResult result, Map headers, String body) {
		if ((result.getCode() != ReportResult.CODE_SUCCESS) && (this.originalReport == null)) {
			owner.saveLoadReport(this.payload);
			owner.hasPendingLoad = true;
		} else {
			owner.hasPendingLoad = false;
		}
	}
}
