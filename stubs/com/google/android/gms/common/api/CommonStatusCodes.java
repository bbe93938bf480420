/*
 * Stand-in for Google Play services (a sign-in and games service, not rebuilt): the common status codes.
 */
package com.google.android.gms.common.api;

public class CommonStatusCodes {
    public static final int SUCCESS = 0;
}
