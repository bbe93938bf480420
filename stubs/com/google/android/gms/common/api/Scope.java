/*
 * Stand-in for Google Play services (a sign-in and games service, not rebuilt): an OAuth scope.
 */
package com.google.android.gms.common.api;

public class Scope {
    /**
     * The uri is dropped here; the real Scope keeps it.
     */
    public Scope(String uri) {
    }
}
