/*
 * Checks GooglePlusImpl's sign-in, sign-out, profile, friends and advertising-id paths against
 * PlayServices state that each test sets through static fields. A StandInServer supplies the auth
 * answer file with the player list. Results arrive through listeners, which record into a Heard
 * that is awaited while the main looper runs. Sign-in may stop for the GET_ACCOUNTS permission or
 * an account picker, which the test answers itself before awaiting. Friends and profile requests
 * need a signed-in client plus a GooglePlus channel ID saved with SessionDataManager.
 */
package net.zalvovan.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.google.android.gms.plus.model.people.Person;
import com.zalvovan.dstrikergb.DStrikerMainActivity;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import net.zalvovan.Channel;
import net.zalvovan.GooglePlus;
import net.zalvovan.Result;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.PlayServices;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class GooglePlusImplTest {
    /**
     * Three people with ids: the first signs in, and the other two serve as visible people for the
     * friends split.
     */
    static final Person ME = new Person("110000000000000000001", "Mina");
    static final Person FRIEND = new Person("110000000000000000002", "Joon");
    static final Person OTHER = new Person("110000000000000000003", "Hana");

    @Rule
    public TemporaryFolder data = new TemporaryFolder();
    private StandInServer server;
    private DStrikerMainActivity activity;
    /**
     * GooglePlusImpl is a singleton, so every test drives the same instance.
     */
    private final GooglePlusImpl googlePlus = GooglePlusImpl.getInstance();

    /** What a callback heard: the result and the values after it. */
    static class Heard {
        /**
         * Counted down by the first hear only, so await passes after the first call back; later
         * hears overwrite result and values without signalling.
         */
        final CountDownLatch done = new CountDownLatch(1);
        Result result;
        Object[] values;

        void hear(Result result, Object... values) {
            this.result = result;
            this.values = values;
            done.countDown();
        }

        /** Waits for the call back, running the main looper meanwhile. */
        Heard await() throws InterruptedException {
            // Up to 250 waits of 20 ms, about five seconds, with the main looper idled between
            // them so callbacks posted there can run.
            for (int i = 0; i < 250 && !done.await(20, TimeUnit.MILLISECONDS); i++)
                shadowOf(Looper.getMainLooper()).idle();
            assertEquals(0, done.getCount());
            return this;
        }
    }

    @Before
    public void launch() throws Exception {
        // PlayServices is reset so signed-in people, availability and online status do not leak
        // between tests; each test also gets its own server and activity.
        PlayServices.reset();
        server = new StandInServer(data.getRoot()).start();
        activity = Robolectric.buildActivity(DStrikerMainActivity.class).setup().get();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Returns without waiting, so the caller can first answer a permission request or a picker and
     * then await.
     */
    private Heard signIn(boolean auto) {
        final Heard heard = new Heard();
        googlePlus.signIn(activity, auto, new GooglePlusImpl.SignInCallback() {
            public void onSignIn(Result result, String userID, String accessToken) {
                heard.hear(result, userID, accessToken);
            }
        });
        return heard;
    }

    private void answerPermission(int grant) {
        // Fails unless the last permission request was the sign-in's; a grant is recorded on the
        // application before the result is handed to the activity.
        assertEquals(GooglePlusImpl.REQUEST_CODE_GET_ACCOUNTS, shadowOf(activity).getLastRequestedPermission().requestCode);
        if (grant == PackageManager.PERMISSION_GRANTED)
            shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.GET_ACCOUNTS);
        activity.onRequestPermissionsResult(GooglePlusImpl.REQUEST_CODE_GET_ACCOUNTS, new String[] {Manifest.permission.GET_ACCOUNTS}, new int[] {grant});
    }

    private Heard requestFriends() throws InterruptedException {
        final Heard heard = new Heard();
        googlePlus.requestFriends(activity, new GooglePlus.RequestFriendsListener() {
            public void onReceived(Result result, List<GooglePlus.GooglePlusProfile> appBuddies, List<GooglePlus.GooglePlusProfile> buddies) {
                heard.hear(result, appBuddies, buddies);
            }
        });
        // Waits here, unlike signIn and requestMyProfile.
        return heard.await();
    }

    private Heard requestMyProfile() {
        final Heard heard = new Heard();
        googlePlus.requestMyProfile(activity, new GooglePlus.RequestMyProfileListener() {
            public void onReceived(Result result, GooglePlus.GooglePlusProfile profile) {
                heard.hear(result, profile);
            }
        });
        return heard;
    }

    @Test
    public void interactiveSignInAsksForAccountsThenReturnsIdAndToken() throws Exception {
        // A manual sign-in asks for GET_ACCOUNTS first. After the grant it returns the person's id
        // and a token that PlayServices issued, and the Games API is connected.
        PlayServices.signIn("mina@example.com", ME);
        Heard heard = signIn(false);
        answerPermission(PackageManager.PERMISSION_GRANTED);
        heard.await();

        assertTrue(heard.result.isSuccess());
        assertEquals(ME.getId(), heard.values[0]);
        assertTrue(PlayServices.tokens.contains(heard.values[1]));
        assertTrue(GooglePlus.getGoogleAPIClient().isConnected(com.google.android.gms.games.Games.API));

        // Offline the token fetch fails, and so does the sign-in: the earlier token is not handed out.
        PlayServices.online = false;
        heard = signIn(false).await();
        assertEquals(65538, heard.result.getCode());
        assertNull(heard.values[1]);
    }

    @Test
    public void autoSignInReturnsIdWithoutToken() throws Exception {
        // Automatic sign-in needs no permission answer, and its token slot comes back null.
        PlayServices.signIn("mina@example.com", ME);
        Heard heard = signIn(true).await();

        assertTrue(heard.result.isSuccess());
        assertEquals(ME.getId(), heard.values[0]);
        assertNull(heard.values[1]);
    }

    @Test
    public void signInFailuresAndTheResolution() throws Exception {
        // A non-zero availability fails sign-in in GOOGLEPLUS_DOMAIN; here 1 gives code 1.
        PlayServices.availability = 1;
        Heard heard = signIn(false).await();
        assertEquals("GOOGLEPLUS_DOMAIN", heard.result.getDomain());
        assertEquals(1, heard.result.getCode());
        PlayServices.availability = 0;

        heard = signIn(false);
        // Refusing GET_ACCOUNTS fails with 196612 and shows the permission-denied string as a
        // toast.
        answerPermission(PackageManager.PERMISSION_DENIED);
        assertEquals(196612, heard.await().result.getCode());
        assertEquals(activity.getString(com.zalvovan.dstrikergb.R.string.nm_account_permission_denied), ShadowToast.getTextOfLatestToast());

        // No account yet: the account picker is the resolution; cancelling it ends the sign-in,
        // and another screen's result does not.
        heard = signIn(false);
        answerPermission(PackageManager.PERMISSION_GRANTED);
        shadowOf(Looper.getMainLooper()).idle();
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        Result heardBefore = heard.result;
        // Request code 1 is not the picker's, so this result leaves the sign-in waiting;
        // cancelling the picker itself ends it with 131073.
        googlePlus.onActivityResult(1, Activity.RESULT_CANCELED, null);
        assertSame(heardBefore, heard.result);
        shadowOf(activity).receiveResult(picker, Activity.RESULT_CANCELED, null);
        assertEquals(131073, heard.await().result.getCode());

        // Picking an account reconnects and signs in.
        heard = signIn(false);
        shadowOf(Looper.getMainLooper()).idle();
        picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        PlayServices.signIn("mina@example.com", ME);
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, null);
        assertEquals(ME.getId(), heard.await().values[0]);

        // With no account, automatic sign-in fails in GOOGLEPLUS_DOMAIN with code 4.
        PlayServices.signIn(null, null);
        heard = signIn(true).await();
        assertEquals("GOOGLEPLUS_DOMAIN", heard.result.getDomain());
        assertEquals(4, heard.result.getCode());
    }

    @Test
    public void signOutAndUnitysLogout() throws Exception {
        PlayServices.signIn("mina@example.com", ME);
        Heard heard = signIn(true).await();
        final List<Result> signedOut = new ArrayList<Result>();
        GooglePlusImpl.SignOutListener listener = new GooglePlusImpl.SignOutListener() {
            public void onSignOut(Result result) {
                signedOut.add(result);
            }
        };
        // Signing out twice succeeds both times, even though the second call finds the client
        // already disconnected.
        googlePlus.signOut(listener);
        assertFalse(GooglePlus.getGoogleAPIClient().isConnected());
        googlePlus.signOut(listener);
        assertTrue(signedOut.get(0).isSuccess() && signedOut.get(1).isSuccess());

        // After a fresh sign-in and saved channel credentials, the activity's GooglePlusLogout
        // clears the session's channel ID, disconnects the client and drops the account name.
        PlayServices.signIn("mina@example.com", ME);
        signIn(true).await();
        SessionDataManager.setChannelID(activity, Channel.GooglePlus, (String) heard.values[0]);
        SessionDataManager.setChannelToken(activity, Channel.GooglePlus, "token");
        activity.GooglePlusLogout();
        assertNull(SessionImpl.getInstance().getChannelID(Channel.GooglePlus));
        assertFalse(GooglePlus.getGoogleAPIClient().isConnected());
        assertNull(PlayServices.accountName);
    }

    @Test
    public void myProfileAndAdvertisingId() throws Exception {
        // Without a sign-in or a saved channel ID, the profile request fails with 196609.
        assertEquals(196609, requestMyProfile().await().result.getCode());

        PlayServices.signIn("mina@example.com", ME);
        signIn(true).await();
        // With the channel ID saved, the profile carries the GooglePlus id and a player id.
        SessionDataManager.setChannelID(activity, Channel.GooglePlus, ME.getId());
        Heard heard = requestMyProfile().await();
        GooglePlus.GooglePlusProfile profile = (GooglePlus.GooglePlusProfile) heard.values[0];
        assertTrue(heard.result.isSuccess());
        assertEquals(ME.getId(), profile.getGooglePlusID());
        assertEquals("player-0001", profile.getPlayerID());

        // Once signed out, the same request fails with 65538.
        googlePlus.signOut(null);
        assertEquals(65538, requestMyProfile().await().result.getCode());

        assertEquals(PlayServices.ADVERTISING_ID, googlePlus.getAdvertisingId(activity));
    }

    @SuppressWarnings("unchecked")
    @Test
    public void friendsSplitIntoAppBuddiesAndBuddies() throws Exception {
        // The auth answer lists one player, tying FRIEND's id to player-0002.
        Files.write(new File(data.getRoot(), "auth").toPath(), ("{\"resultCode\":200,\"resultMessage\":\"OK\",\"resultData\":{\"count\":1,"
                + "\"players\":[{\"playerId\":\"player-0002\",\"googlePlusId\":\"" + FRIEND.getId() + "\"}]}}").getBytes("UTF-8"));
        PlayServices.signIn("mina@example.com", ME, FRIEND, OTHER);
        signIn(true).await();
        SessionDataManager.setChannelID(activity, Channel.GooglePlus, ME.getId());

        // Visible people found in the auth answer become app buddies with a player id; the rest,
        // here OTHER, become plain buddies. The auth form names the channel and game and includes
        // OTHER's id among the ids.
        Heard heard = requestFriends();
        assertTrue(heard.result.isSuccess());
        List<GooglePlus.GooglePlusProfile> appBuddies = (List<GooglePlus.GooglePlusProfile>) heard.values[0];
        List<GooglePlus.GooglePlusProfile> buddies = (List<GooglePlus.GooglePlusProfile>) heard.values[1];
        assertEquals(1, appBuddies.size());
        assertEquals(FRIEND.getId(), appBuddies.get(0).getGooglePlusID());
        assertEquals("player-0002", appBuddies.get(0).getPlayerID());
        assertEquals(OTHER.getId(), buddies.get(0).getGooglePlusID());
        StandInServer.Exchange asked = server.received("/auth").get(0);
        assertEquals("GooglePlus", asked.form().get("channelCode"));
        assertEquals("dstrikergb", asked.form().get("gameCode"));
        assertTrue(asked.form().get("ids").contains(OTHER.getId()));
    }

    @Test
    public void friendsErrorsAndEmptyCircle() throws Exception {
        // The auth answer returns resultCode 500.
        Files.write(new File(data.getRoot(), "auth").toPath(), "{\"resultCode\":500,\"resultMessage\":\"down\"}".getBytes("UTF-8"));
        PlayServices.signIn("mina@example.com", ME, FRIEND);
        signIn(true).await();
        // Before a channel ID is saved, friends fail with 196609; once it is saved, the 500 answer
        // gives 65538.
        assertEquals(196609, requestFriends().result.getCode());
        SessionDataManager.setChannelID(activity, Channel.GooglePlus, ME.getId());

        assertEquals(65538, requestFriends().result.getCode());

        // With no visible people the request succeeds with two empty lists and sends no auth
        // request, so the server count stays at the one from the 500 case.
        PlayServices.visiblePeople.clear();
        Heard heard = requestFriends();
        assertTrue(heard.result.isSuccess());
        assertTrue(((List<?>) heard.values[0]).isEmpty() && ((List<?>) heard.values[1]).isEmpty());
        assertEquals(1, server.received("/auth").size());

        // Once signed out, friends fail with the same 65538.
        googlePlus.signOut(null);
        assertEquals(65538, requestFriends().result.getCode());
    }
}
