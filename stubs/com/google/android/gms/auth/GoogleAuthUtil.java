/*
 * Stand-in for Google Play services (a sign-in and games service, not rebuilt): OAuth tokens for the device's accounts.
 */
package com.google.android.gms.auth;

import android.content.Context;
import android.os.Bundle;

import java.io.IOException;
import java.util.UUID;

import standin.PlayServices;

public class GoogleAuthUtil {
    public static String getTokenWithNotification(Context context, String accountName, String scope, Bundle extras)
            throws IOException, UserRecoverableNotifiedException, GoogleAuthException {
        if (!PlayServices.online)
            throw new IOException("NetworkError");
        if (PlayServices.accountName == null || !PlayServices.accountName.equals(accountName))
            throw new GoogleAuthException("BadUsername");
        // Tokens here are random and only recorded in PlayServices.tokens, not issued by Google's
        // servers.
        String token = "ya29." + UUID.randomUUID();
        PlayServices.tokens.add(token);
        return token;
    }

    public static void clearToken(Context context, String token) throws GoogleAuthException, IOException {
        PlayServices.tokens.remove(token);
    }
}
