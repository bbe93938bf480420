package net.zalvovan.m.billing.raven;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.concurrent.Callable;

/** Runs the main looper until a condition holds (answers come from worker threads). */
public class Await {
    /**
     * Answers reach the main looper from worker threads, so it is run before each check.
     */
    public static void until(Callable<Boolean> condition) throws Exception {
        // 600 rounds of 50 ms allow about 30 seconds before the test fails.
        for (int i = 0; i < 600; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) return;
            Thread.sleep(50);
        }
        fail("timed out");
    }
}
