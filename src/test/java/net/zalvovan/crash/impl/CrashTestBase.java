package net.zalvovan.crash.impl;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.concurrent.Callable;

import net.zalvovan.crash.CrashReporter;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import standin.StandInServer;

/**
 * The stand-in report servers, an activity, and the reporter's process-wide state set back to a
 * fresh start before each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class CrashTestBase {
    /**
     * The game code every test initializes with.
     */
    static final String GAME_CODE = "GC01";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    StandInServer server;
    ActivityController<Activity> controller;
    Activity activity;
    private Thread.UncaughtExceptionHandler savedHandler;

    @Before
    public void setUpReporter() throws Exception {
        // A free port, so that other runs on this machine don't matter; the setting points at it.
        server = new StandInServer(folder.getRoot()).start(0, -1);
        controller = Robolectric.buildActivity(Activity.class).setup();
        activity = controller.get();
        // The gmc URL is read from the application's meta-data, so each test points it at its own
        // server.
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName())
                .applicationInfo.metaData.putString(ReportSender.GMC_URL_KEY, server.httpUrl() + "/crash/gmc");
        // Defaults: API 1 with a network log count of 1, and empty JSON bodies everywhere else.
        // Tests overwrite single files.
        answer("/crash/gmc", gmc("1", "1"));
        answer("/crash/appload", "{}");
        answer("/crash/report", "{}");
        answer("/crash/latency", "{}");
        // A device always has this sticky broadcast; the report reads the battery level from it.
        activity.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 40).putExtra("scale", 100));
        // Kept so tearDown can put back the handler the reporter replaces.
        savedHandler = Thread.getDefaultUncaughtExceptionHandler();

        // The reporter's singletons as a new process has them.
        CrashReporterImpl reporter = CrashReporterImpl.getInstance();
        reporter.initialized = false;
        reporter.gmcValues = new HashMap();
        reporter.crashDialog = null;
        set(reporter, "configuration", null);
        set(reporter, "hasNativeCrash", false);
        set(reporter, "handlingUncaught", false);
        NativeCrashManager manager = NativeCrashManager.getInstance();
        manager.retryDelay = 0;
        manager.sendScheduled.set(false);
        manager.hasPendingLoad = false;
        // Cleared so URLs and the player ID from an earlier test's gmc answer are not reused.
        for (String cached : new String[] {"reportUrl", "appLoadUrl", "latencyUrl", "playerId"}) {
            set(GameCodeManager.getInstance(), cached, "");
        }
        // A "never" answer in an earlier test would otherwise leave logging off.
        GameCodeManager.getInstance().setEnabled(true);
    }

    @After
    public void tearDownReporter() {
        CrashReporterImpl.getInstance().initialized = false;
        // Watchdog threads outlive the test in the same JVM. They are interrupted so they don't
        // keep running into later tests.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getName().equals("AnrWatchdog")) {
                thread.interrupt();
            }
        }
        Thread.setDefaultUncaughtExceptionHandler(savedHandler);
        server.stop();
    }

    private static void set(Object target, String name, Object value) throws Exception {
        Field field = target.getClass().getDeclaredField(name);
        field.setAccessible(true);
        field.set(target, value);
    }

    /**
     * The domain points at this server's /crash, so the relative URLs resolve to /crash/report,
     * /crash/appload and /crash/latency.
     */
    String gmc(String api, String networkLogCount) {
        return "{\"API\":\"" + api + "\",\"domain\":\"" + server.httpUrl() + "/crash\",\"report_url\":\"/report\","
                + "\"appload_url\":\"/appload\",\"latency_url\":\"/latency\",\"networklog_count\":\"" + networkLogCount + "\"}";
    }

    /** Sets the stand-in's answer file at path (or its ".status"/".headers" file). */
    void answer(String path, String text) throws IOException {
        write(new File(folder.getRoot(), path), text);
    }

    static void write(File file, String text) throws IOException {
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        out.write(text.getBytes("UTF-8"));
        out.close();
    }

    /** Polls the condition for up to ten seconds, running the main looper meanwhile. */
    static void until(Callable<Boolean> condition) throws Exception {
        // 200 rounds of 50 ms. The final assert fails the test instead of returning quietly when
        // time runs out.
        for (int i = 0; i < 200 && !condition.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue(condition.call());
    }

    /** The count-th request on path, waited for while the main looper runs. */
    StandInServer.Exchange await(final String path, final int count) throws Exception {
        until(() -> server.received(path).size() >= count);
        // count is 1-based: 1 is the first request on path.
        return server.received(path).get(count - 1);
    }

    void initialize() throws Exception {
        CrashReporter.initialize(activity, GAME_CODE, null);
        // The first appload request marks the end of the start; initialized is checked after it.
        await("/crash/appload", 1);
        assertTrue(CrashReporterImpl.getInstance().isInitialized());
    }

    /** The first report of this type the report server received, waited for. */
    JSONObject report(String type) throws Exception {
        // Reports of other types may arrive first. The loop has no bound of its own and relies on
        // await failing after ten seconds.
        for (int n = 1; ; n++) {
            JSONObject report = new JSONObject(await("/crash/report", n).text());
            if (type.equals(report.getString("type"))) {
                return report;
            }
        }
    }

    static boolean logged(String text) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("CrashReporter")) {
            if (item.msg.contains(text)) {
                return true;
            }
        }
        return false;
    }

    /** The names in files/nmscrash/dir; empty when there are none. */
    String[] stored(String dir) {
        String[] names = new File(activity.getFilesDir(), "nmscrash" + dir).list();
        // list() gives null when the folder doesn't exist yet.
        return (names == null) ? new String[0] : names;
    }
}
