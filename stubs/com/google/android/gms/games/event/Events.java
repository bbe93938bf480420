/*
 * Stand-in for Google Play services (a sign-in and games service, not rebuilt): the events API.
 */
package com.google.android.gms.games.event;

import com.google.android.gms.common.api.GoogleApiClient;

public class Events {
    public void increment(GoogleApiClient client, String eventId, int amount) {
    }
}
