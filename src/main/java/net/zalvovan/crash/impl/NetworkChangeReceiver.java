/*
 * On each connectivity broadcast, records the state from NetworkStateProvider as a system
 * breadcrumb and, unless it is "disconnected" or "unknown" in any case, asks NativeCrashManager to
 * resend the saved report.
 */
package net.zalvovan.crash.impl;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class NetworkChangeReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		String state = NetworkStateProvider.getInstance().getState();
		BreadcrumbTracker.getInstance().record(
				"Network State Changed : " + state,
				BreadcrumbType.BREADCRUMB_SYSTEM_EVENT);
		if ((!state.equalsIgnoreCase("disconnected"))
				&& (!state.equalsIgnoreCase("unknown")))
			NativeCrashManager.getInstance().resendSavedReport();
	}
}
