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
        android.app.Activity activity = org.robolectric.Robolectric.buildActivity(android.app.Activity.class).setup().get();
        // A device always has the sticky battery broadcast that a report reads; Robolectric has none.
        activity.sendStickyBroadcast(new android.content.Intent(android.content.Intent.ACTION_BATTERY_CHANGED));
        net.zalvovan.crash.CrashReporter.initialize(activity, "DSTRIKER", null);
        net.zalvovan.crash.impl.CrashReporterImpl reporter = net.zalvovan.crash.impl.CrashReporterImpl.getInstance();
        for (int i = 0; i < 50 && !reporter.isInitialized(); i++)
            Thread.sleep(100);
        net.zalvovan.crash.CrashReporter.leaveBreadcrumb("start example");
        net.zalvovan.crash.CrashReporter.logHandledException(new IllegalStateException("handled in the start example"));
        File pending = new File(activity.getFilesDir(), "nmscrash/dump_current");
        for (int i = 0; i < 50 && pending.list().length > 0; i++)
            Thread.sleep(100);
        System.out.println("Crash reporter: initialized " + reporter.isInitialized() + ", reports left to send " + pending.list().length);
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
