/*
 * Stand-in for Google Play services (a sign-in and games service, not rebuilt): a buffer of requests.
 */
package com.google.android.gms.games.request;

import java.util.ArrayList;
import java.util.List;

public class GameRequestBuffer {
    private final List<GameRequest> requests;

    public GameRequestBuffer(List<GameRequest> requests) {
        this.requests = new ArrayList<GameRequest>(requests);
    }

    public int getCount() {
        return requests.size();
    }
}
