/*
 * Stand-in for Google Play services (a sign-in and games service, not rebuilt): the leaderboards API.
 */
package com.google.android.gms.games.leaderboard;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;

import standin.PlayServices;

public class Leaderboards {
    public Intent getAllLeaderboardsIntent(GoogleApiClient client) {
        PlayServices.check(client, Games.API);
        return new Intent("com.google.android.gms.games.VIEW_LEADERBOARDS");
    }

    /** Keeps the best score of each leaderboard. */
    public void submitScore(GoogleApiClient client, String leaderboardId, long score) {
        PlayServices.check(client, Games.API);
        Long best = PlayServices.bestScores.get(leaderboardId);
        if (best == null || score > best)
            PlayServices.bestScores.put(leaderboardId, score);
    }
}
