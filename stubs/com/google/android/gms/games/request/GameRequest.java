/*
 * Stand-in for Google Play services (a sign-in and games service, not rebuilt): a gift or wish request.
 */
package com.google.android.gms.games.request;

import com.google.android.gms.games.Player;

public class GameRequest {
    public static final int TYPE_GIFT = 1;
    public static final int TYPE_WISH = 2;

    private final String requestId;
    private final Player sender;
    private final int type;

    public GameRequest(String requestId, Player sender, int type) {
        this.requestId = requestId;
        this.sender = sender;
        this.type = type;
    }

    public String getRequestId() {
        return requestId;
    }

    public Player getSender() {
        return sender;
    }

    public int getType() {
        return type;
    }
}
