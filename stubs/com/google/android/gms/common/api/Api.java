/*
 * Stand-in for Google Play services (a sign-in and games service, not rebuilt): an API a client can be built with.
 */
package com.google.android.gms.common.api;

public class Api {
    private final String name;

    public Api(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
