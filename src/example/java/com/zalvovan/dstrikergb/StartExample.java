/*
 * Runs the game app and each of its modules in one pass under Robolectric, with a local server
 * answering from stubs/server-data, and prints what every call returns. run() calls the steps in a
 * fixed order and stops the server in a finally block, so the server stops even when a step
 * throws. Answers come from worker threads or queued main-looper messages, so steps wait in
 * bounded loops that sleep and idle the main looper. The steps share process-wide state such as
 * UnityPlayer.currentActivity, UnityPlayer.SENT, the session singleton and the default locale.
 */
package com.zalvovan.dstrikergb;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;

import com.google.android.gms.plus.model.people.Person;
import com.solnonia.login.AuthorizationRequest;
import com.solnonia.login.EntryPhoneActivity;
import com.solnonia.login.TWMSession;
import com.unity3d.player.UnityPlayer;
import com.zalvovan.columbus.plugin.ColumbusUnityPlugin;

import java.io.File;
import java.net.URL;
import java.util.Locale;

import net.zalvovan.Channel;
import net.zalvovan.crash.CrashReporter;
import net.zalvovan.crash.impl.CrashReporterImpl;
import net.zalvovan.impl.GooglePlusImpl;
import net.zalvovan.impl.SessionDataManager;
import net.zalvovan.impl.SessionImpl;
import net.zalvovan.impl.log.LogManager;
import net.zalvovan.m.billing.raven.helper.WvHelper;
import net.zalvovan.m.billing.raven.pay.PayView;
import net.zalvovan.m.billing.raven.pay.proxy.FraudProxy;
import net.zalvovan.m.billing.raven.refer.TransactionData;
import net.zalvovan.popup.impl.ExitDialog;
import net.zalvovan.util.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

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
            // signIn() casts UnityPlayer.currentActivity to DStrikerMainActivity, so it runs after
            // game(), which launches that activity.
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

    // The game app.
    private void game() throws Exception {
        Robolectric.buildActivity(DStrikerMainActivity.class).setup();
        // GCM's registration answer started the push service; run it as the system would.
        Robolectric.buildService(GCMCustomIntentService.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()).create().startCommand(0, 1);
        // Waits at most 100 × 20 ms, about 2 s, for a non-empty registration ID. If none comes,
        // the loop just ends and whatever is there is printed.
        for (int i = 0; i < 100 && DStrikerMainActivity.GetPushRegisterationID().isEmpty(); i++)
            Thread.sleep(20);
        DStrikerMainActivity.AddGameLocalAlarm("Farm", "Crops ready", 60000, 1);
        DStrikerMainActivity.EnableGameLocalAlarm();
        System.out.println("Unity <- IsInternetOk " + DStrikerMainActivity.IsInternetOk() + ", GetBuildVersion " + DStrikerMainActivity.GetBuildVersion()
                + ", GetInstalledApkBuildDate " + DStrikerMainActivity.GetInstalledApkBuildDate() + ", GetApkCertValue \"" + DStrikerMainActivity.GetApkCertValue("token")
                + "\", GetPushRegisterationID " + DStrikerMainActivity.GetPushRegisterationID());
    }

    // Sign-in and the games bridge.
    private void signIn() throws Exception {
        final DStrikerMainActivity activity = (DStrikerMainActivity) UnityPlayer.currentActivity;
        // Seeds the signed-in account and three people before sign-in. The friends callback below
        // reads appBuddies.get(0), so at least one of them must come back as an app buddy.
        PlayServices.signIn("mina@example.com", new Person("110000000000000000001", "Mina"),
                new Person("110000000000000000002", "Joon"), new Person("110000000000000000003", "Hana"));
        GooglePlusImpl.getInstance().signIn(activity, true, (result, userID, accessToken) -> {
            System.out.println("GooglePlus signIn " + result + ", id " + userID);
            SessionDataManager.setChannelID(activity, Channel.GooglePlus, userID);
        });
        // Idling runs any work queued on the main looper, so sign-in finishes before friends are
        // requested.
        shadowOf(Looper.getMainLooper()).idle();
        // This is a one-element array because a lambda can only capture effectively final locals,
        // yet the callback must set the flag.
        final boolean[] answered = {false};
        GooglePlusImpl.getInstance().requestFriends(activity, (result, appBuddies, buddies) -> {
            System.out.println("GooglePlus requestFriends " + result + ", app buddies " + appBuddies.size() + " (player "
                    + appBuddies.get(0).getPlayerID() + "), other buddies " + buddies.size());
            answered[0] = true;
        });
        // Runs up to 100 rounds of a 20 ms sleep plus an idle, about 2 s, until the friends
        // callback sets the flag.
        for (int i = 0; i < 100 && !answered[0]; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The quest is added before NotifyConnectGooglePlay and UpdateQuest. Its third and fourth
        // arguments, "monsters" and 5, are the values UpdateQuest passes below.
        PlayServices.addQuest("q1", "Daily Hunt", "monsters", 5, "m1", "100gold");
        activity.NotifyConnectGooglePlay();
        activity.UpdateQuest("monsters", 5);
        shadowOf(Looper.getMainLooper()).idle();
    }

    // Payment module raven.
    private void raven() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // launchFraudView starts PayView with an intent, which Robolectric records on the host
        // instead of launching. PayView is then built from that intent.
        FraudProxy.newInstance().launchFraudView(activity, new TransactionData("GooglePlay", "dstriker", "player1", "zalvovan"),
                result -> System.out.println("[raven] fraud view result: " + result.getMessage()));
        ActivityController<PayView> view = Robolectric.buildActivity(PayView.class, shadowOf(activity).getNextStartedActivity()).setup();
        // mHelper is private, so it is read by reflection. It is a WebView, so its shadow reports
        // the last loaded URL and the JavaScript interfaces added to it.
        WvHelper page = ReflectionHelpers.getField(view.get(), "mHelper");
        System.out.println("[raven] fraud view loads " + shadowOf(page).getLastLoadedUrl());
        ((PayView.PaymentBridge) shadowOf(page).getJavascriptInterface("IAP")).closeView();
        // The closeView call above invokes the "IAP" bridge as page script would. Idling runs any
        // main-looper work left before the view is destroyed.
        shadowOf(Looper.getMainLooper()).idle();
        view.destroy();
    }

    // Offer and attendance SDK.
    private void columbus() throws Exception {
        ColumbusUnityPlugin.columbus_onLogin("ColumbusReceiver", "GooglePlay");
        String[] handlers = {"Columbus_RequestKeptOfferHandler", "Columbus_RequestNextOfferHandler"};
        // Call 1 asks for the kept offer and call 2 for the next offer. The call number is also
        // the request argument, and handlers[call - 1] names the handler whose message marks the
        // answer.
        for (int call = 1; call <= 2; call++) {
            if (call == 1) ColumbusUnityPlugin.columbus_requestKeptOffer(call); else ColumbusUnityPlugin.columbus_requestNextOffer(call);
            String handler = handlers[call - 1];
            // Each SENT entry is matched by its element 1 against the handler name. Each call
            // waits up to 200 rounds of an idle plus 50 ms, about 10 s.
            for (int i = 0; i < 200 && UnityPlayer.SENT.stream().noneMatch(sent -> sent[1].equals(handler)); i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(50);
            }
        }
        String next = UnityPlayer.SENT.stream().filter(sent -> sent[1].equals(handlers[1])).findFirst().get()[2];
        // lastIndexOf starts at the second-to-last character, so the last character is dropped and
        // the handle is the text after the last '$' before it. For "a$b$h42$" (length 8), the
        // search from index 6 finds '$' at 3, giving substring(4, 7), "h42".
        String handle = next.substring(next.lastIndexOf('$', next.length() - 2) + 1, next.length() - 1);
        ColumbusUnityPlugin.offer_onImpress(handle);
        ColumbusUnityPlugin.offer_onCancel(handle, 3); // the shown offer becomes the kept one
    }

    // Crash reporter.
    private void crash() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // A device always has the sticky battery broadcast that a report reads; Robolectric has none.
        activity.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED));
        CrashReporter.initialize(activity, "DSTRIKER", null);
        CrashReporterImpl reporter = CrashReporterImpl.getInstance();
        // Polls isInitialized up to 50 × 100 ms, about 5 s, before the breadcrumb and the handled
        // exception are logged.
        for (int i = 0; i < 50 && !reporter.isInitialized(); i++)
            Thread.sleep(100);
        CrashReporter.leaveBreadcrumb("start example");
        CrashReporter.logHandledException(new IllegalStateException("handled in the start example"));
        // The loop polls this directory until it holds no entries, again up to 5 s. The count
        // still there is what gets printed as reports left to send.
        File pending = new File(activity.getFilesDir(), "nmscrash/dump_current");
        for (int i = 0; i < 50 && pending.list().length > 0; i++)
            Thread.sleep(100);
        System.out.println("Crash reporter: initialized " + reporter.isInitialized() + ", reports left to send " + pending.list().length);
    }

    // Exit popup.
    private void popup() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        if (SessionImpl.getInstance().getActivity() == null)
            SessionImpl.getInstance().setActivity(activity);
        // The game image lies beside the free-charge page on the stand-in server.
        String image = new URL(new URL(SessionImpl.getInstance().getUrl("freeChargeUrl")), "game.png").toString();
        ExitDialog dialog = new ExitDialog(activity, v -> System.out.println("popup: exit clicked"),
                android.R.style.Theme_Translucent_NoTitleBar, "{\"game\":{\"imgUrl\":\"" + image + "\",\"link\":\"http://[run]net.example.game\",\"seq\":1}}",
                "market://details?id=net.example.game", "");
        dialog.show();
        ImageView game = (ImageView) dialog.findViewById(Utils.getResourceId(activity, "id", "marblepop_exitview_gamebutton"));
        // The image arrives asynchronously. The loop runs up to 500 rounds of a 10 ms sleep plus
        // an idle, about 5 s, until the button has a drawable.
        for (int i = 0; i < 500 && game.getDrawable() == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        System.out.println("popup: shown, game image " + game.getDrawable().getIntrinsicWidth() + "x" + game.getDrawable().getIntrinsicHeight());
        // The more-games button opens a second dialog. That dialog's content view's first child is
        // a WebView, whose URL is printed.
        dialog.findViewById(Utils.getResourceId(activity, "id", "marblepop_exitview_moregamebutton")).performClick();
        ViewGroup content = (ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content);
        System.out.println("popup: more games opened " + ((WebView) content.getChildAt(0)).getUrl());
        dialog.findViewById(Utils.getResourceId(activity, "id", "marblepop_exitview_exitbutton")).performClick();
        System.out.println("popup: game logs " + LogManager.getInstance().getGameLogData());
    }

    // Payment module neptune.
    private void neptune() throws Exception {
        NeptuneShop shop = Robolectric.buildActivity(NeptuneShop.class).setup().get();
        // Idling runs the main-looper work queued during setup before the back key is sent. Any
        // outcome is printed by the listener set in NeptuneShop.onCreate.
        shadowOf(Looper.getMainLooper()).idle();
        // The payment page (nmpay) is the billing service's and is not served here: the player backs out.
        shop.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    // Phone-login screen.
    private void login() throws Exception {
        // The default locale is set to TAIWAN for the login screen. It is restored in the finally
        // block, so code running later sees the old locale.
        Locale locale = Locale.getDefault();
        Locale.setDefault(Locale.TAIWAN);
        try {
            TWMSession.openActiveSession(RuntimeEnvironment.getApplication(), false, new AuthorizationRequest(),
                    (request, verified) -> System.out.println("login: ended, phone verified: " + verified));
            ActivityController<EntryPhoneActivity> screen = Robolectric.buildActivity(EntryPhoneActivity.class,
                    new Intent().putExtra("userName", "Amy")).setup();
            // Views are found by the numeric ids the screen gives them in code. View 6 is clicked,
            // view 3 gets "0912345678", then view 7 is clicked. The number has 10 digits and
            // starts with "09", the length and prefix CountryCode lists for TW.
            screen.get().findViewById(6).performClick();
            ((EditText) screen.get().findViewById(3)).setText("0912345678");
            screen.get().findViewById(7).performClick();
            Intent next = null;
            // Polls up to 500 × 10 ms, about 5 s, idling the main looper so that answers posted
            // there run, until the screen has started another activity.
            for (int i = 0; i < 500 && next == null; i++) {
                Thread.sleep(10);
                shadowOf(Looper.getMainLooper()).idle();
                next = shadowOf(screen.get()).getNextStartedActivity();
            }
            System.out.println("login: opens " + next.getComponent().getClassName() + " for " + next.getStringExtra("phoneNumber"));
            screen.pause().stop().destroy();
        } finally {
            Locale.setDefault(locale);
        }
    }
}
