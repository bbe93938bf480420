/*
 * Stand-in for Google Play services (a sign-in and games service, not rebuilt): the quests API.
 */
package com.google.android.gms.games.quest;

import android.content.Intent;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.Games;

import standin.PlayServices;

/**
 * A claim is decided in memory when claim is called, so its result already holds its status.
 * getQuestsIntent ignores the selectors, whereas the real service shows only the selected quests.
 */
public class Quests {
    public static final int[] SELECT_ALL_QUESTS = {1, 2, 3, 4, 5, 6, 7, 8};
    static final int STATUS_MILESTONE_CLAIM_FAILED = 8003;

    public interface ClaimMilestoneResult extends Result {
    }

    public void registerQuestUpdateListener(GoogleApiClient client, QuestUpdateListener listener) {
        PlayServices.check(client, Games.API);
        PlayServices.registerQuestListener(listener);
    }

    public Intent getQuestsIntent(GoogleApiClient client, int[] questSelectors) {
        PlayServices.check(client, Games.API);
        return new Intent("com.google.android.gms.games.SHOW_QUESTS");
    }

    public PendingResult<ClaimMilestoneResult> claim(GoogleApiClient client, String questId, String milestoneId) {
        PlayServices.check(client, Games.API);
        final Status status = new Status(PlayServices.claim(questId, milestoneId) ? CommonStatusCodes.SUCCESS : STATUS_MILESTONE_CLAIM_FAILED);
        return new PendingResult<ClaimMilestoneResult>(new ClaimMilestoneResult() {
            @Override
            public Status getStatus() {
                return status;
            }
        });
    }
}
