package net.zalvovan.crash.impl;

import android.text.TextUtils;

import java.io.File;
import java.util.List;
import java.util.Locale;
import java.util.Map;

class RetryAfterCallback implements SendListener {

	@Override
	public void onResponse(ReportResult reportResult, Map headers, String body) {
		// As with stored reports, the batch is dropped once sent or refused for good (196611);
		// after any other failure its files stay for the next send.
		if (reportResult.isSuccess() || reportResult.getCode() == ReportResult.CODE_30003) {
			owner.deleteFiles(batchFiles);
		}
		// Header Retry-When: "never" in any case disables network logging. A number is seconds
		// before the next send, so 30 gives 30000 ms. Any other text resets the delay to 0.
		if((headers != null) && (headers.get("Retry-When") != null)){
			String retryWhen = (String) ((List) headers.get("Retry-When")).get(0);
			if(!TextUtils.isEmpty(retryWhen)){
				if(retryWhen.toLowerCase(Locale.getDefault()).equals("never")){
					GameCodeManager.getInstance().setEnabled(false);
				} else{
					try {
						long delay = Long.parseLong(retryWhen);
						owner.retryDelay = delay * 1000;	// convert seconds to milliseconds
					} catch (NumberFormatException e){
						owner.retryDelay = 0;
					}
				}
			}
		}
		// Cleared on every response so that the next saved event can schedule a send.
		owner.sendScheduled.set(false);
	}

	final NativeCrashManager owner;
	private final File[] batchFiles;

	RetryAfterCallback(NativeCrashManager owner, File[] batchFiles) {
		this.owner = owner;
		this.batchFiles = batchFiles;
	}

}
