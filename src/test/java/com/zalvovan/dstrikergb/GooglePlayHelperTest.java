/*
 * Tests the activity's Google Play Games helpers: screens opened for a result, achievements,
 * scores, quests, gift requests and the inbox, and sign-out. Setup resets PlayServices, empties
 * Unity's sent messages, launches the activity and signs in with Google+, storing the user id as
 * the GooglePlus channel id. screenAnswers() pops each started screen, feeds it a result code,
 * then idles the main looper so posted callbacks run. Outcomes are read from what PlayServices
 * recorded and from the messages sent to Unity's PlatformHelper object, in order.
 */
package com.zalvovan.dstrikergb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.google.android.gms.games.request.GameRequest;
import com.google.android.gms.plus.model.people.Person;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.List;

import net.zalvovan.Channel;
import net.zalvovan.GooglePlus;
import net.zalvovan.impl.GooglePlusImpl;
import net.zalvovan.impl.SessionDataManager;
import net.zalvovan.impl.SessionImpl;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import standin.PlayServices;

@RunWith(RobolectricTestRunner.class)
public class GooglePlayHelperTest {
    private DStrikerMainActivity activity;

    /** Launches the game and signs in to Google+ and Games with the stand-in's account. */
    @Before
    public void signIn() {
        // Both hold static state, so they are cleared before each test or earlier tests' requests
        // and messages would leak in.
        PlayServices.reset();
        UnityPlayer.SENT.clear();
        activity = Robolectric.buildActivity(DStrikerMainActivity.class).setup().get();
        PlayServices.signIn("mina@example.com", new Person("110000000000000000001", "Mina"));
        GooglePlusImpl.getInstance().signIn(activity, true, new GooglePlusImpl.SignInCallback() {
            public void onSignIn(net.zalvovan.Result result, String userID, String accessToken) {
                // The stored channel id is what the reconnect test later expects to be cleared.
                SessionDataManager.setChannelID(activity, Channel.GooglePlus, userID);
            }
        });
        // Runs callbacks posted during sign-in before any test starts.
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The messages Unity's PlatformHelper heard, as "method(message)". */
    private static List<String> unityHeard() {
        List<String> heard = new ArrayList<String>();
        for (String[] message : UnityPlayer.SENT) {
            assertEquals("PlatformHelper", message[0]);
            // Each entry reads like "OnResultGameCenterGiftReceived(2)", so whole sequences
            // compare as one string.
            heard.add(message[1] + "(" + message[2] + ")");
        }
        return heard;
    }

    /** The games screen just opened: its action, after which it answers resultCode with data. */
    private String screenAnswers(int resultCode, Intent data) {
        ShadowActivity.IntentForResult screen = shadowOf(activity).getNextStartedActivityForResult();
        // Delivers the result to the activity's result handler with the very intent it started.
        shadowOf(activity).receiveResult(screen.intent, resultCode, data);
        idle();
        return screen.intent.getAction();
    }

    @Test
    public void achievementsLeaderboardsAndQuests() {
        activity.DisplayAchievements();
        // Cancelling a viewing screen sends nothing to Unity; the check that nothing was heard
        // comes after the quest updates.
        assertEquals("com.google.android.gms.games.VIEW_ACHIEVEMENTS", screenAnswers(Activity.RESULT_CANCELED, null));
        activity.UnlockAchievement("first_win");
        activity.DisplayLeaderboard();
        assertEquals("com.google.android.gms.games.VIEW_LEADERBOARDS", screenAnswers(Activity.RESULT_CANCELED, null));
        activity.SubmitScore(1200, "weekly");
        activity.DisplayQuest();
        assertEquals("com.google.android.gms.games.SHOW_QUESTS", screenAnswers(Activity.RESULT_CANCELED, null));

        assertTrue(PlayServices.unlockedAchievements.contains("first_win"));
        assertEquals(Long.valueOf(1200), PlayServices.bestScores.get("weekly"));

        PlayServices.addQuest("q1", "Daily Hunt", "monsters", 5, "m1", "100gold");
        activity.NotifyConnectGooglePlay();
        // The milestone needs 5 "monsters" events: 3 leave it open and Unity hears nothing, 2 more
        // reach 5, the milestone is claimed and Unity gets the reward and quest name.
        activity.UpdateQuest("monsters", 3);
        idle();
        assertTrue(unityHeard().isEmpty());
        activity.UpdateQuest("monsters", 2);
        idle();
        assertEquals("[OnResultGameCenterQuestReward(100gold$Daily Hunt)]", unityHeard().toString());
        assertTrue(PlayServices.claimedMilestones.contains("q1/m1"));
    }

    @Test
    public void giftSendAndRequestFailures() {
        activity.DisplayGiftSend("A gift for you");
        // Each failure result sends one failed message, first for the send and then for the
        // request; RESULT_OK after a send adds none.
        assertEquals("com.google.android.gms.games.SHOW_SEND_REQUEST", screenAnswers(10007, null));
        activity.DisplayGiftRequest("Send me stamina");
        screenAnswers(10007, null);
        activity.DisplayGiftSend("Sent");
        screenAnswers(Activity.RESULT_OK, null);

        assertEquals("[OnResultGameCenterGiftSendFailed(), OnResultGameCenterGiftRequestFailed()]", unityHeard().toString());
    }

    @Test
    public void inboxCountsShowsAndAcceptsRequests() {
        PlayServices.receiveRequest("r1", "Joon", GameRequest.TYPE_GIFT);
        PlayServices.receiveRequest("r2", "Hana", GameRequest.TYPE_GIFT);
        PlayServices.receiveRequest("r3", "Cid", GameRequest.TYPE_WISH);

        activity.UpdateGiftCountInInbox();
        idle();
        activity.DisplayGiftInbox();
        assertEquals("com.google.android.gms.games.SHOW_REQUEST_INBOX", screenAnswers(Activity.RESULT_OK, PlayServices.inboxResult("r1", "r2", "r3")));
        activity.AcceptGiftRequestsWithCount(2);
        idle();
        // r1 and r2 are gone by now, so only r3 counts.
        activity.AcceptGiftRequests();
        idle();
        activity.DisplayGiftInbox();
        screenAnswers(Activity.RESULT_CANCELED, null);

        // Three pending requests are counted, two gifts accepted by count, then the one wish left,
        // and a cancelled inbox reports a failure.
        assertEquals("[OnResultGameCenterUpdateGiftCountInInbox(3), OnResultGameCenterShowMessagebox(1$Cid$3), "
                + "OnResultGameCenterGiftReceived(2), OnResultGameCenterRequestReceived(1), OnResultGameCenterGiftInboxFailed()]",
                unityHeard().toString());
        // Accepting removes the requests from the inbox.
        assertTrue(PlayServices.inbox.isEmpty());
    }

    @Test
    public void reconnectRequiredFromAGamesScreenSignsOut() {
        assertTrue(GooglePlus.getGoogleAPIClient().isConnected());

        activity.DisplayLeaderboard();
        // This result code from a games screen signs out: Unity is told, the channel id is cleared
        // and the API client disconnects.
        screenAnswers(10001, null);

        assertEquals("[OnSignOutFromLeaderBoard()]", unityHeard().toString());
        assertNull(SessionImpl.getInstance().getChannelID(Channel.GooglePlus));
        assertFalse(GooglePlus.getGoogleAPIClient().isConnected());
    }
}
