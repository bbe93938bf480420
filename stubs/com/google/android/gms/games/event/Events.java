/*
 * Stand-in for Google Play services (a sign-in and games service, not rebuilt): the events API.
 */
package com.google.android.gms.games.event;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;

import standin.PlayServices;

public class Events {
    public void increment(GoogleApiClient client, String eventId, int amount) {
        PlayServices.check(client, Games.API);
        PlayServices.countEvent(eventId, amount);
    }
}
