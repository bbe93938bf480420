/*
 * Stand-in for Google Play services (a sign-in and games service, not rebuilt): the result of a call.
 */
package com.google.android.gms.common.api;

public interface Result {
    Status getStatus();
}
