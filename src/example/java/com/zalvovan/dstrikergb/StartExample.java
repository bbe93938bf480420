package com.zalvovan.dstrikergb;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.android.gms.plus.model.people.Person;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import net.zalvovan.Channel;
import net.zalvovan.impl.GooglePlusImpl;
import net.zalvovan.impl.SessionDataManager;

import standin.PlayServices;
import standin.StandInServer;

/**
 * The start example (run by the README's start command, not a test): launches the game app under
 * Robolectric with the stand-in server answering from stubs/server-data, and makes a few of the
 * calls each part offers, printing what Unity receives.
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {
    @Test
    public void run() throws Exception {
        StandInServer server = new StandInServer(new File("stubs/server-data")).start();
        try {
            game();
            signIn();
            raven();
            columbus();
            crash();
            popup();
            neptune();
            login();
        } finally {
            server.stop();
        }
    }

    // The game app (issue 2).
    private void game() throws Exception {
        Robolectric.buildActivity(DStrikerMainActivity.class).setup();
        // GCM's registration answer started the push service; run it as the system would.
        Robolectric.buildService(GCMCustomIntentService.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()).create().startCommand(0, 1);
        for (int i = 0; i < 100 && DStrikerMainActivity.GetPushRegisterationID().isEmpty(); i++)
            Thread.sleep(20);
        DStrikerMainActivity.AddGameLocalAlarm("Farm", "Crops ready", 60000, 1);
        DStrikerMainActivity.EnableGameLocalAlarm();
        System.out.println("Unity <- IsInternetOk " + DStrikerMainActivity.IsInternetOk() + ", GetBuildVersion " + DStrikerMainActivity.GetBuildVersion()
                + ", GetInstalledApkBuildDate " + DStrikerMainActivity.GetInstalledApkBuildDate() + ", GetApkCertValue \"" + DStrikerMainActivity.GetApkCertValue("token")
                + "\", GetPushRegisterationID " + DStrikerMainActivity.GetPushRegisterationID());
    }

    // Sign-in and the games bridge (issue 3).
    private void signIn() throws Exception {
        final DStrikerMainActivity activity = (DStrikerMainActivity) UnityPlayer.currentActivity;
        PlayServices.signIn("mina@example.com", new Person("110000000000000000001", "Mina"),
                new Person("110000000000000000002", "Joon"), new Person("110000000000000000003", "Hana"));
        GooglePlusImpl.getInstance().signIn(activity, true, (result, userID, accessToken) -> {
            System.out.println("GooglePlus signIn " + result + ", id " + userID);
            SessionDataManager.setChannelID(activity, Channel.GooglePlus, userID);
        });
        shadowOf(Looper.getMainLooper()).idle();
        final boolean[] answered = {false};
        GooglePlusImpl.getInstance().requestFriends(activity, (result, appBuddies, buddies) -> {
            System.out.println("GooglePlus requestFriends " + result + ", app buddies " + appBuddies.size() + " (player "
                    + appBuddies.get(0).getPlayerID() + "), other buddies " + buddies.size());
            answered[0] = true;
        });
        for (int i = 0; i < 100 && !answered[0]; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        PlayServices.addQuest("q1", "Daily Hunt", "monsters", 5, "m1", "100gold");
        activity.NotifyConnectGooglePlay();
        activity.UpdateQuest("monsters", 5);
        shadowOf(Looper.getMainLooper()).idle();
    }

    // Payment module raven (issue 4).
    private void raven() throws Exception {
    }

    // Offer and attendance SDK (issue 5).
    private void columbus() throws Exception {
    }

    // Crash reporter (issue 6).
    private void crash() throws Exception {
    }

    // Exit popup (issue 7).
    private void popup() throws Exception {
    }

    // Payment module neptune (issue 8).
    private void neptune() throws Exception {
    }

    // Phone-login screen (issue 9).
    private void login() throws Exception {
    }
}
