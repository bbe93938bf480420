/*
 * Stand-in for Google Play services (a sign-in and games service, not rebuilt): OAuth tokens for the device's accounts.
 */
package com.google.android.gms.auth;

import android.content.Context;
import android.os.Bundle;

import java.io.IOException;

public class GoogleAuthUtil {
    public static String getTokenWithNotification(Context context, String accountName, String scope, Bundle extras)
            throws IOException, UserRecoverableNotifiedException, GoogleAuthException {
        throw new UserRecoverableNotifiedException("no account");
    }

    public static void clearToken(Context context, String token) throws GoogleAuthException, IOException {
    }
}
