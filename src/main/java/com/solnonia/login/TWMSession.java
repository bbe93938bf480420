package com.solnonia.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.solnonia.login.constant.RequestCode;
import com.solnonia.login.utils.L;

/**
 * The active login session: the login server's URL (the manifest meta-data SERVER_URL), the
 * staging flag and the login pending phone verification, whose listener hears once how it ended.
 */
public class TWMSession {

	/** Hears how a pending login ended. */
	public interface LoginListener {
		void onLoginEnded(AuthorizationRequest request, boolean phoneVerified);
	}

	/** The manifest meta-data that holds the login server's URL. */
	private static final String SERVER_URL = "com.solnonia.login.serverUrl";

	private static TWMSession activeSession = new TWMSession(null, false, null, null);

	private final String serverUrl;
	private final boolean staging;
	private final LoginListener listener;
	private AuthorizationRequest pendingRequest;

	private TWMSession(String serverUrl, boolean staging, AuthorizationRequest pendingRequest, LoginListener listener) {
		this.serverUrl = serverUrl;
		this.staging = staging;
		this.pendingRequest = pendingRequest;
		this.listener = listener;
	}

	/** Makes a session with this pending login the active one. */
	public static TWMSession openActiveSession(Context context, boolean staging, AuthorizationRequest request,
			LoginListener listener) {
		String serverUrl = null;
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA);
			if (info.metaData != null)
				serverUrl = info.metaData.getString(SERVER_URL);
		} catch (PackageManager.NameNotFoundException e) {
			L.e(e.getMessage(), e);
		}
		activeSession = new TWMSession(serverUrl, staging, request, listener);
		return activeSession;
	}

	public static TWMSession getActiveSession() {
		return activeSession;
	}

	public AuthorizationRequest getPendingARequest() {
		return pendingRequest;
	}

	public String getServerUrl() {
		return serverUrl;
	}

	public boolean isStaging() {
		return staging;
	}

	/** The pending login was verified by phone. */
	public void runFirstLoginSuccess() {
		endPendingLogin(true);
	}

	/** A LOGIN result ends the pending login without phone verification. */
	public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
		if (requestCode == RequestCode.LOGIN.getRequestCode())
			endPendingLogin(false);
	}

	private void endPendingLogin(boolean phoneVerified) {
		AuthorizationRequest request = pendingRequest;
		pendingRequest = null;
		if (request != null && listener != null)
			listener.onLoginEnded(request, phoneVerified);
	}
}
