/*
 * Tests the Unity-facing crash report plugin on CrashTestBase, which supplies the activity, a
 * recording server and helpers. Each test initializes through the plugin and waits for one
 * /crash/appload request before going on. Unity stack frames arrive as parallel arrays of class,
 * method, file and line, which the plugin turns into Java-style "at" lines in reports sent to
 * /crash/report. Transaction, metadata, location and opt-out calls only answer default values and
 * leave that service inactive.
 */
package net.zalvovan.crash.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import net.zalvovan.crash.CrashReporter;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import standin.StandInServer;

public class CrashReportUnityPluginTest extends CrashTestBase {

    private void initializeFromUnity() throws Exception {
        CrashReportUnityPlugin.initialize(activity, GAME_CODE, "crittercism-app-id");
        // One appload request shows that initialization reached the server.
        await("/crash/appload", 1);
        assertTrue(CrashReporterImpl.getInstance().isInitialized());
    }

    @Test
    public void unityInitializeTakesTheSettingsAndLogsAHandledException() throws Exception {
        // Settings made before initialize must still apply, as the configuration checks below
        // show.
        CrashReportUnityPlugin.setUnityVersion(activity, "2019.4.1f1");
        CrashReportUnityPlugin.setPopup(activity, true);
        initializeFromUnity();
        assertFalse(CrashReporter.getConfiguration(activity).isNDKSupport());
        assertTrue(CrashReporter.getConfiguration(activity).isLastCrashReportPopup());
        assertEquals(1, CrashReportUnityPlugin.checkAPI());

        CrashReportUnityPlugin._logHandledException("NullReferenceException", "no player",
                new String[] {"Game.Player"}, new String[] {"Update"}, new String[] {"Player.cs"}, new int[] {42});
        JSONObject report = report("UnityHandledException");
        assertEquals("2019.4.1f1", report.getString("UNITY_VERSION"));
        // Stack text is "type: message" followed by tab-indented "at" lines.
        assertTrue(report.getString("STACK_TRACE").startsWith("NullReferenceException: no player\n\tat Game.Player.Update(Player.cs:42)"));
    }

    @Test
    public void loggingSwitchSilencesThePlugin() throws Exception {
        initializeFromUnity();
        // Cleared so only lines logged after switching logging off are counted.
        ShadowLog.clear();
        CrashReportUnityPlugin.setLogging(activity, false);
        CrashReportUnityPlugin.leaveBreadcrumb("quiet");
        assertTrue(ShadowLog.getLogsForTag("CrashReporter").isEmpty());
        CrashReportUnityPlugin.setLogging(activity, true);
        CrashReportUnityPlugin.leaveBreadcrumb("loud");
        assertTrue(logged("CrashReportUnityPlugin.leaveBreadcrumb called: loud"));
    }

    @Test
    public void crittercismOnlyCallsAnswerTheirDefaults() throws Exception {
        initializeFromUnity();
        CrashReportUnityPlugin.setOptOutStatus(true);
        // Opt-out is not kept: setting true still reads back false.
        assertFalse(CrashReportUnityPlugin.getOptOutStatus());
        CrashReportUnityPlugin.beginTransaction("login");
        CrashReportUnityPlugin.setTransactionValue("login", 7);
        assertEquals(0, CrashReportUnityPlugin.getTransactionValue("login"));
        CrashReportUnityPlugin.endTransaction("login");
        CrashReportUnityPlugin.failTransaction("login");
        CrashReportUnityPlugin.setMetadata(new JSONObject());
        CrashReportUnityPlugin.updateLocation(null);
        assertFalse(CrashReporterImpl.getInstance().isCrittercismActive());
    }

    @Test
    public void unityCrashesAreReportedOnlyWithWholeStacks() throws Exception {
        initializeFromUnity();
        String[] classes = {"Game.A", "Game.B", "Game.C"};
        String[] three = {"x", "y", "z"};
        // Three classes but two line numbers: rejected.
        CrashReportUnityPlugin._logCrashException("E", "one line short", classes, three, three, new int[] {1, 2});
        // Null methods with full classes: rejected.
        CrashReportUnityPlugin._logCrashException("E", "no methods", classes, null, three, new int[] {1, 2, 3});
        // Null class names: rejected.
        CrashReportUnityPlugin._logHandledException("E", "null name", null, three, three, new int[] {1, 2, 3});
        // None of the rejected calls leaves a stored dump.
        assertEquals(0, stored("/dump_current").length);

        CrashReportUnityPlugin._logCrashException("E", "whole", classes, three, three, new int[] {1, 2, 3});
        // One method and no files or lines: still accepted, with missing methods left blank and
        // missing files and lines given as "Unknown Source".
        CrashReportUnityPlugin._logHandledException("E", "partial", classes, new String[] {"m"}, null, null);
        // A Java exception is accepted directly.
        CrashReportUnityPlugin._logCrashException(new IllegalStateException("thrown"));
        // Stored dumps empty out once they have been sent.
        until(() -> stored("/dump_current").length == 0);

        StringBuilder stacks = new StringBuilder();
        for (StandInServer.Exchange exchange : server.received("/crash/report")) {
            JSONObject report = new JSONObject(exchange.text());
            // Every report, whether from a crash call or a handled one, carries the type
            // UnityHandledException.
            assertEquals("UnityHandledException", report.getString("type"));
            stacks.append(report.getString("STACK_TRACE"));
        }
        String all = stacks.toString();
        assertTrue(all, all.contains("E: whole\n\tat Game.A.x(x:1)\n\tat Game.B.y(y:2)\n\tat Game.C.z(z:3)\n"));
        assertTrue(all, all.contains("E: partial\n\tat Game.A.m(Unknown Source)\n\tat Game.B.(Unknown Source)\n"));
        assertTrue(all, all.contains("java.lang.IllegalStateException: thrown\n"));
        // Rejected calls never reach the server.
        assertFalse(all, all.contains("short") || all.contains("no methods") || all.contains("null name"));
    }
}
