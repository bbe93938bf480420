package com.zalvovan.dstrikergb;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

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
    }

    // Offer and attendance SDK (issue 5).
    private void columbus() throws Exception {
    }

    // Crash reporter (issue 6).
    private void crash() throws Exception {
    }

    // Exit popup (issue 7).
    private void popup() throws Exception {
        android.app.Activity activity = org.robolectric.Robolectric.buildActivity(android.app.Activity.class).setup().get();
        if (net.zalvovan.impl.SessionImpl.getInstance().getActivity() == null)
            net.zalvovan.impl.SessionImpl.getInstance().setActivity(activity);
        // The game image lies beside the free-charge page on the stand-in server.
        String image = new java.net.URL(new java.net.URL(net.zalvovan.impl.SessionImpl.getInstance().getUrl("freeChargeUrl")), "game.png").toString();
        net.zalvovan.popup.impl.ExitDialog dialog = new net.zalvovan.popup.impl.ExitDialog(activity, v -> System.out.println("popup: exit clicked"),
                android.R.style.Theme_Translucent_NoTitleBar, "{\"game\":{\"imgUrl\":\"" + image + "\",\"link\":\"http://[run]net.example.game\",\"seq\":1}}",
                "market://details?id=net.example.game", "");
        dialog.show();
        android.widget.ImageView game = (android.widget.ImageView) dialog.findViewById(net.zalvovan.util.Utils.getResourceId(activity, "id", "marblepop_exitview_gamebutton"));
        for (int i = 0; i < 500 && game.getDrawable() == null; i++) {
            Thread.sleep(10);
            org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        }
        System.out.println("popup: shown, game image " + game.getDrawable().getIntrinsicWidth() + "x" + game.getDrawable().getIntrinsicHeight());
        dialog.findViewById(net.zalvovan.util.Utils.getResourceId(activity, "id", "marblepop_exitview_moregamebutton")).performClick();
        android.view.ViewGroup content = (android.view.ViewGroup) org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(android.R.id.content);
        System.out.println("popup: more games opened " + ((android.webkit.WebView) content.getChildAt(0)).getUrl());
        dialog.findViewById(net.zalvovan.util.Utils.getResourceId(activity, "id", "marblepop_exitview_exitbutton")).performClick();
        System.out.println("popup: game logs " + net.zalvovan.impl.log.LogManager.getInstance().getGameLogData());
    }

    // Payment module neptune (issue 8).
    private void neptune() throws Exception {
    }

    // Phone-login screen (issue 9).
    private void login() throws Exception {
    }
}
