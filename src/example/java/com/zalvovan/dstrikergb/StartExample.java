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
    }

    // Payment module neptune (issue 8).
    private void neptune() throws Exception {
        NeptuneShop shop = org.robolectric.Robolectric.buildActivity(NeptuneShop.class).setup().get();
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        // The payment page (nmpay) is the billing service's and is not served here: the player backs out.
        shop.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
    }

    // Phone-login screen (issue 9).
    private void login() throws Exception {
    }
}
