/*
 * Stand-in for Google Play services (a sign-in and games service, not rebuilt): the achievements API.
 */
package com.google.android.gms.games.achievement;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;

import standin.PlayServices;

public class Achievements {
    public Intent getAchievementsIntent(GoogleApiClient client) {
        PlayServices.check(client, Games.API);
        return new Intent("com.google.android.gms.games.VIEW_ACHIEVEMENTS");
    }

    public void unlock(GoogleApiClient client, String id) {
        PlayServices.check(client, Games.API);
        PlayServices.unlockedAchievements.add(id);
    }
}
