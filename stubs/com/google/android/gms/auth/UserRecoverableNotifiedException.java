/*
 * Stand-in for Google Play services (a sign-in and games service, not rebuilt): a token failure the user was notified of.
 */
package com.google.android.gms.auth;

public class UserRecoverableNotifiedException extends GoogleAuthException {
    public UserRecoverableNotifiedException(String message) {
        super(message);
    }
}
