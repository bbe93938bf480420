package com.solnonia.login.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Handler;

/**
 * Helpers shared by the login screens.
 */
public class LoginUtils {

	/** The orientation the activity is in now, to keep the screen there. */
	public static int getScreenOrientation(Activity activity) {
		// Only landscape stays landscape. Any other orientation, square or undefined included,
		// locks to portrait.
		if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
			return ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
		return ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
	}

	public static void showAlert(Activity activity, String title, String msg) {
		// The single button only dismisses the dialog; no listener is attached.
		new AlertDialog.Builder(activity).setTitle(title).setMessage(msg).setPositiveButton("確定", null).show();
	}

	/** Runs closure on the handler's thread. */
	public static void runWithHandler(Handler handler, Runnable closure) {
		// The closure runs later on the handler's looper thread, never inline, even if the caller
		// is already on that thread.
		handler.post(closure);
	}
}
