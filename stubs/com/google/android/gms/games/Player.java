/*
 * Stand-in for Google Play services (a sign-in and games service, not rebuilt): a games player.
 */
package com.google.android.gms.games;

public class Player {
    private final String displayName;

    public Player(String displayName) {
        this.displayName = displayName;
    }

    public String getDisplayName() {
        return displayName;
    }
}
