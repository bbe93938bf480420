package net.zalvovan.crash.impl;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.os.Bundle;

/**
 * Records resume, pause and stop breadcrumbs and ties the connectivity receiver to the foreground
 * activity.
 */
class ActivityLifecycleTracker implements Application.ActivityLifecycleCallbacks {
	private static final String RESUME_STATE_SUFFIX = " > onResume State";
	private static final String PAUSE_STATE_SUFFIX = " > onPause State";
	private static final String STOP_STATE_SUFFIX = " > onStop State";
	/**
	 * A single static receiver is shared by every tracker and activity, so registrations and
	 * unregistrations across contexts all affect the same instance.
	 */
	private static IntentFilter CONNECTIVITY_FILTER = new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE");
	private static BroadcastReceiver CONNECTIVITY_RECEIVER = new NetworkChangeReceiver();

	public ActivityLifecycleTracker(Activity paramActivity) {
		paramActivity.registerReceiver(CONNECTIVITY_RECEIVER, CONNECTIVITY_FILTER);
	}
	
	public ActivityLifecycleTracker(Application ac) {
		ac.registerReceiver(CONNECTIVITY_RECEIVER, CONNECTIVITY_FILTER);
	}

	@Override
	public void onActivityCreated(Activity paramActivity, Bundle paramBundle) {
	}

	@Override
	public void onActivityResumed(Activity paramActivity) {
		BreadcrumbTracker.getInstance().record(
				paramActivity.getClass().getName() + " > onResume State",
				BreadcrumbType.BREADCRUMB_SYSTEM_EVENT);
		// Registers again on each resume because pause unregisters; both constructors also
		// register, so a resumed activity may already hold the receiver.
		paramActivity.registerReceiver(CONNECTIVITY_RECEIVER, CONNECTIVITY_FILTER);
	}

	@Override
	public void onActivityPaused(Activity paramActivity) {
		BreadcrumbTracker.getInstance().record(
				paramActivity.getClass().getName() + " > onPause State",
				BreadcrumbType.BREADCRUMB_SYSTEM_EVENT);
		try {
			// Unregistering a receiver that was never registered on this activity throws
			// IllegalArgumentException, which is only printed.
			paramActivity.unregisterReceiver(CONNECTIVITY_RECEIVER);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} 
	}
	
	@Override
	public void onActivityStopped(Activity paramActivity) {
		BreadcrumbTracker.getInstance().record(
				paramActivity.getClass().getName() + " > onStop State",
				BreadcrumbType.BREADCRUMB_SYSTEM_EVENT);		
	}

	@Override
	public void onActivityStarted(Activity paramActivity) {
	}

	@Override
	public void onActivitySaveInstanceState(Activity paramActivity, Bundle paramBundle) {
	}

	@Override
	public void onActivityDestroyed(Activity paramActivity) {
	}
}
