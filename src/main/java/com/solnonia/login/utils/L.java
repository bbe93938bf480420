/*
 * Sends debug and error messages to the Android log under one shared tag, Login.
 */
package com.solnonia.login.utils;

import android.util.Log;

/**
 * The login screens' log.
 */
public class L {
	private static final String TAG = "Login";

	public static void d(String msg) {
		Log.d(TAG, msg);
	}

	public static void e(String msg, Throwable t) {
		Log.e(TAG, msg, t);
	}
}
