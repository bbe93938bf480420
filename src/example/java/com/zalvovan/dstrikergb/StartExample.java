package com.zalvovan.dstrikergb;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;
import com.zalvovan.columbus.plugin.ColumbusUnityPlugin;

import net.zalvovan.impl.SessionImpl;
import net.zalvovan.m.billing.raven.helper.WvHelper;
import net.zalvovan.m.billing.raven.pay.PayView;
import net.zalvovan.m.billing.raven.pay.proxy.FraudProxy;
import net.zalvovan.m.billing.raven.refer.IAP;
import net.zalvovan.m.billing.raven.refer.SkuData;
import net.zalvovan.m.billing.raven.refer.TransactionData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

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
    }

    // Sign-in and the games bridge (issue 3).
    private void signIn() throws Exception {
    }

    // Payment module raven (issue 4).
    private void raven() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FraudProxy.newInstance().launchFraudView(activity, new TransactionData("GooglePlay", "dstriker", "player1", "zalvovan"),
                result -> System.out.println("[raven] fraud view result: " + result.getMessage()));
        ActivityController<PayView> view = Robolectric.buildActivity(PayView.class, shadowOf(activity).getNextStartedActivity()).setup();
        WvHelper page = ReflectionHelpers.getField(view.get(), "mHelper");
        System.out.println("[raven] fraud view loads " + shadowOf(page).getLastLoadedUrl());
        ((PayView.PaymentBridge) shadowOf(page).getJavascriptInterface("IAP")).closeView();
        shadowOf(Looper.getMainLooper()).idle();
        view.destroy();
        final boolean[] done = {false};
        IAP.skuList(activity, new SkuData("GooglePlay", "dstriker"), (result, list) -> {
            System.out.println("[raven] SKU list: " + result.getMessage() + ", " + (list == null ? 0 : list.size()) + " products");
            done[0] = true;
        });
        for (int i = 0; i < 200 && !done[0]; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }

    // Offer and attendance SDK (issue 5).
    private void columbus() throws Exception {
        if (UnityPlayer.currentActivity == null) // the game's activity sets both; without it, a plain Unity one
            Robolectric.buildActivity(UnityPlayerActivity.class).setup();
        if (SessionImpl.getInstance().getActivity() == null)
            SessionImpl.getInstance().setActivity(UnityPlayer.currentActivity);
        ColumbusUnityPlugin.columbus_onLogin("ColumbusReceiver", "GooglePlay");
        String[] handlers = {"Columbus_RequestKeptOfferHandler", "Columbus_RequestNextOfferHandler"};
        for (int call = 1; call <= 2; call++) {
            if (call == 1) ColumbusUnityPlugin.columbus_requestKeptOffer(call); else ColumbusUnityPlugin.columbus_requestNextOffer(call);
            String handler = handlers[call - 1];
            for (int i = 0; i < 200 && UnityPlayer.SENT.stream().noneMatch(sent -> sent[1].equals(handler)); i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(50);
            }
        }
        String next = UnityPlayer.SENT.stream().filter(sent -> sent[1].equals(handlers[1])).findFirst().get()[2];
        String handle = next.substring(next.lastIndexOf('$', next.length() - 2) + 1, next.length() - 1);
        ColumbusUnityPlugin.offer_onImpress(handle);
        ColumbusUnityPlugin.offer_onCancel(handle, 3); // the shown offer becomes the kept one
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
