/*
 * Stand-in for Google Play services (a sign-in and games service, not rebuilt): the quests API.
 */
package com.google.android.gms.games.quest;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

public class Quests {
    public static final int[] SELECT_ALL_QUESTS = {1, 2, 3, 4, 5, 6, 7, 8};

    public interface ClaimMilestoneResult extends Result {
    }

    public void registerQuestUpdateListener(GoogleApiClient client, QuestUpdateListener listener) {
        throw new IllegalStateException("GoogleApiClient is not connected yet.");
    }

    public Intent getQuestsIntent(GoogleApiClient client, int[] questSelectors) {
        return new Intent("com.google.android.gms.games.SHOW_QUESTS");
    }

    public PendingResult<ClaimMilestoneResult> claim(GoogleApiClient client, String questId, String milestoneId) {
        return new PendingResult<ClaimMilestoneResult>(new ClaimMilestoneResult() {
            @Override
            public Status getStatus() {
                return new Status(4);
            }
        });
    }
}
