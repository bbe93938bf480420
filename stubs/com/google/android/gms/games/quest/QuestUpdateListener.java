/*
 * Stand-in for Google Play services (a sign-in and games service, not rebuilt): the quest listener.
 */
package com.google.android.gms.games.quest;

public interface QuestUpdateListener {
    void onQuestCompleted(Quest quest);
}
