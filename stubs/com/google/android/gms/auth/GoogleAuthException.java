/*
 * Stand-in for Google Play services (a sign-in and games service, not rebuilt): a token failure.
 */
package com.google.android.gms.auth;

public class GoogleAuthException extends Exception {
    public GoogleAuthException(String message) {
        super(message);
    }
}
