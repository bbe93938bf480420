/*
 * Records activity resume, pause and stop as system-event breadcrumbs named by the activity class,
 * e.g. "com.example.MainActivity > onPause State". One connectivity-change receiver is registered
 * by the constructor with the given activity or application, registered again with each resumed
 * activity and unregistered on each pause.
 */
package net.zalvovan.crash.impl;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.os.Bundle;

class ActivityLifecycleTracker implements Application.ActivityLifecycleCallbacks {
	private static final String RESUME_STATE_SUFFIX = " > onResume State";
	private static final String PAUSE_STATE_SUFFIX = " > onPause State";
	private static final String STOP_STATE_SUFFIX = " > onStop State";
	private static IntentFilter CONNECTIVITY_FILTER = new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE");
	/**
	 * Static, so every tracker and every activity share this one receiver and filter.
	 */
	private static BroadcastReceiver CONNECTIVITY_RECEIVER = new NetworkChangeReceiver();

	public ActivityLifecycleTracker(Activity activity) {
		activity.registerReceiver(CONNECTIVITY_RECEIVER, CONNECTIVITY_FILTER);
	}
	
	public ActivityLifecycleTracker(Application application) {
		application.registerReceiver(CONNECTIVITY_RECEIVER, CONNECTIVITY_FILTER);
	}

	@Override
	public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
	}

	@Override
	public void onActivityResumed(Activity activity) {
		BreadcrumbTracker.getInstance().record(
				activity.getClass().getName() + RESUME_STATE_SUFFIX,
				BreadcrumbType.BREADCRUMB_SYSTEM_EVENT);
		activity.registerReceiver(CONNECTIVITY_RECEIVER, CONNECTIVITY_FILTER);
	}

	@Override
	public void onActivityPaused(Activity activity) {
		BreadcrumbTracker.getInstance().record(
				activity.getClass().getName() + PAUSE_STATE_SUFFIX,
				BreadcrumbType.BREADCRUMB_SYSTEM_EVENT);
		try {
			// Android throws IllegalArgumentException when the receiver is not registered with
			// this activity; it is printed and ignored so the pause still completes.
			activity.unregisterReceiver(CONNECTIVITY_RECEIVER);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} 
	}
	
	@Override
	public void onActivityStopped(Activity activity) {
		BreadcrumbTracker.getInstance().record(
				activity.getClass().getName() + STOP_STATE_SUFFIX,
				BreadcrumbType.BREADCRUMB_SYSTEM_EVENT);		
	}

	@Override
	public void onActivityStarted(Activity activity) {
	}

	@Override
	public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
	}

	@Override
	public void onActivityDestroyed(Activity activity) {
	}
}
