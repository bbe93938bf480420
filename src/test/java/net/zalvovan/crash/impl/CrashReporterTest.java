/*
 * Drives the crash reporter end to end in Robolectric. Each test sets server answers through
 * CrashTestBase.answer and calls the public CrashReporter methods. It then reads what the
 * StandInServer received and which files remain under the activity's nmscrash folder.
 * Initialization first fetches settings from /crash/gmc; when API is 1 it sends an app-load
 * record, installs the uncaught-exception handler and flushes stored reports. Sending is
 * asynchronous, so checks wait through until, await or report, which also run the main looper.
 */
package net.zalvovan.crash.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import java.io.File;
import java.io.IOException;
import java.net.Proxy;
import java.net.URL;
import java.net.URLConnection;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.zalvovan.crash.CrashReporter;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowView;

public class CrashReporterTest extends CrashTestBase {

    @Test
    public void initializeStartsTheSdkWhenGmcAnswersApiOne() throws Exception {
        // A report left in dump_current before initialize stands for one from an earlier run;
        // initialize must send it and then delete the file.
        Map pending = new HashMap();
        pending.put("type", "Crash");
        CrashFileStore.writeFile(activity, pending, "/dump_current", "1.stacktrace");

        initialize();
        // The settings request carries the service, SDK version, game code and zone as query
        // parameters.
        Map<String, String> query = server.received("/crash/gmc").get(0).queryParams();
        assertEquals("crashReport", query.get("service"));
        assertEquals("Android_v1.1.1", query.get("version"));
        assertEquals(GAME_CODE, query.get("gameCode"));
        assertEquals("real", query.get("zone"));
        JSONObject load = new JSONObject(await("/crash/appload", 1).text());
        assertEquals(GAME_CODE, load.getString("gameCd"));
        assertEquals("v1.1.1", load.getString("sdkVersion"));
        // Once initialized, the reporter's singleton is the process default handler, so later
        // uncaught exceptions reach it.
        assertSame(CrashReporterImpl.getInstance(), Thread.getDefaultUncaughtExceptionHandler());
        // The stored report goes out only after the settings are known, and its file is removed
        // once the send is done.
        assertEquals("Crash", new JSONObject(await("/crash/report", 1).text()).getString("type"));
        until(() -> stored("/dump_current").length == 0);

        // A second initialize on an already initialized reporter must not fetch the settings
        // again; the sleep gives any stray request time to arrive before the count of one is
        // checked.
        CrashReporter.initialize(activity, GAME_CODE, null);
        Thread.sleep(300);
        assertEquals(1, server.received("/crash/gmc").size());
    }

    @Test
    public void initializeStopsOnOtherApiValuesGmcFailuresAndEmptyGameCodes() throws Exception {
        // An empty game code stops initialize before any network call.
        CrashReporter.initialize(activity, "", null);
        assertTrue(server.received("/crash/gmc").isEmpty());

        // Only API 1 starts the SDK, but the fetched value is still kept: 2 gives API level 2 and
        // the non-numeric value off gives -1.
        answer("/crash/gmc", gmc("2", "1"));
        CrashReporter.initialize(activity, GAME_CODE, null);
        until(() -> CrashReporterImpl.getInstance().getApiLevel() == 2);
        answer("/crash/gmc", gmc("off", "1"));
        CrashReporter.initialize(activity, GAME_CODE, null);
        until(() -> CrashReporterImpl.getInstance().getApiLevel() == -1);

        // Clearing the log keeps earlier messages from matching. An unparsable body and, after the
        // answer file is deleted, a failing settings request each fail initialize with its own
        // result code in the log.
        ShadowLog.clear();
        answer("/crash/gmc", "not json");
        CrashReporter.initialize(activity, GAME_CODE, null);
        until(() -> logged("initialize() Fail!, result = Result{Domain=null, Code=20001"));
        new File(folder.getRoot(), "crash/gmc").delete();
        CrashReporter.initialize(activity, GAME_CODE, null);
        until(() -> logged("initialize() Fail!, result = Result{Domain=null, Code=30003"));
        Thread.sleep(300);
        // After all these failures the reporter stays uninitialized and no app-load was ever sent.
        assertFalse(CrashReporterImpl.getInstance().isInitialized());
        assertTrue(server.received("/crash/appload").isEmpty());
    }

    @Test
    public void uncaughtExceptionIsReportedAndPassedOn() throws Exception {
        // The handler installed before initialize must still get the exception after the reporter
        // records it; the list is synchronized because the crashing thread writes to it.
        final List<Throwable> passedOn = Collections.synchronizedList(new ArrayList<Throwable>());
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> passedOn.add(e));
        initialize();
        Thread thread = new Thread(() -> {
            throw new IllegalStateException("boom");
        });
        thread.start();
        // Joining waits until the thread's uncaught exception has gone through both handlers,
        // since they run on that thread before it ends.
        thread.join();

        JSONObject report = report("Crash");
        assertTrue(report.getString("STACK_TRACE").startsWith("java.lang.IllegalStateException: boom"));
        assertTrue(report.getString("BREADCRUMB").contains("\"CRASH\""));
        assertEquals("com.zalvovan.dstrikergb", report.getString("PACKAGE_NAME"));
        // 40 comes from the battery broadcast CrashTestBase sends: level 40 of scale 100.
        assertEquals("40", report.getString("BATTERY"));
        assertEquals(GAME_CODE, report.getString("gameCd"));
        assertEquals("boom", passedOn.get(0).getMessage());
        // The crash is also copied to dump_last as lastCrash.stacktrace for the next start, while
        // the sent copy in dump_current is deleted.
        assertEquals("[lastCrash.stacktrace]", java.util.Arrays.toString(stored("/dump_last")));
        until(() -> stored("/dump_current").length == 0);
    }

    @Test
    public void reportIsDeletedOnSuccessOrRefusalAndKeptOnOtherFailures() throws Exception {
        initialize();
        // A .status answer file sets the HTTP status: 503 fails the send, and the report file must
        // stay for a later attempt. The sleep lets the send finish before the files are counted.
        answer("/crash/report.status", "503");
        CrashReporter.logHandledException(new IOException("kept"));
        assertEquals("HandledException", report("HandledException").getString("type"));
        Thread.sleep(500);
        assertEquals(1, stored("/dump_current").length);

        // 400 counts as a refusal. Afterwards dump_current must be empty, so the report kept from
        // the 503 goes as well as the new one.
        answer("/crash/report.status", "400");
        CrashReporter.logHandledException(new IOException("refused"));
        until(() -> stored("/dump_current").length == 0);
    }

    @Test
    public void breadcrumbsAndUserKeyGoIntoTheNextReport() throws Exception {
        initialize();
        CrashReporter.leaveBreadcrumb("entered level 3");
        CrashReporter.setUserKey("player-7");
        // Pause and resume, plus a connectivity broadcast handled on the idled main looper, each
        // add a breadcrumb. All of them must show in the next handled-exception report, together
        // with the user key.
        controller.pause().resume();
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        CrashReporter.logHandledException(new IllegalArgumentException("bad item"));

        JSONObject report = report("HandledException");
        String breadcrumbs = report.getString("BREADCRUMB");
        for (String text : new String[] {"SESSION_START", "entered level 3", "onPause State", "onResume State",
                "Network State Changed", "bad item"}) {
            assertTrue(text, breadcrumbs.contains(text));
        }
        assertEquals("player-7", report.getString("userKey"));
    }

    @Test
    public void networkChangeResendsTheSavedLoadReport() throws Exception {
        // The app-load send fails with 503 and is kept as pending; once the status file is gone, a
        // connectivity change must resend the identical body.
        answer("/crash/appload.status", "503");
        initialize();
        until(() -> NativeCrashManager.getInstance().hasPendingLoad);
        new File(folder.getRoot(), "crash/appload.status").delete();

        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        assertEquals(await("/crash/appload", 1).text(), await("/crash/appload", 2).text());
    }

    @Test
    public void networkRequestsAreLoggedAndSentInBatchesUntilTheServerSaysNever() throws Exception {
        // networklog_count 2 sets the batch size, and the latency answer carries the header that
        // stops logging.
        answer("/crash/gmc", gmc("1", "2"));
        answer("/crash/latency.headers", "Retry-When: never\n");
        initialize();
        CrashReporter.logNetworkRequest("GET", new URL("https://shop.example/items?id=1"), 120, 2048, 64, 200, null);
        // One record is below the batch size, so it waits as a file in /network.
        assertEquals(1, stored("/network").length);
        // The second record fills the batch and triggers the send; its exception takes the place
        // of status 0.
        CrashReporter.logNetworkRequest("POST", new URL("http://shop.example/buy"), 80, 0, 20, 0, new UnknownHostException());

        JSONObject batch = new JSONObject(await("/crash/latency", 1).text());
        assertEquals(GAME_CODE, batch.getString("gameCd"));
        JSONArray records = batch.getJSONArray("data");
        assertEquals(2, records.length());
        JSONArray get = records.getJSONArray(0);
        JSONArray post = records.getJSONArray(1);
        // The two records may arrive in either order, so they are swapped when the first is not
        // the GET.
        if (!"GET".equals(get.getString(0))) {
            get = post;
            post = records.getJSONArray(0);
        }
        StringBuilder fields = new StringBuilder();
        // Index 5 is left unchecked; time, sent and received trace back to the GET call's
        // arguments 120, 64 and 2048.
        for (int i : new int[] {0, 1, 2, 3, 4, 6, 7, 8}) {
            fields.append(get.get(i)).append(' ');
        }
        // method, protocol, host, path, code, time, sent, received
        assertEquals("GET https shop.example /items 200 120 64 2048 ", fields.toString());
        // A failed request records the code NetworkErrorCodes maps from the exception's class
        // name.
        assertEquals(NetworkErrorCodes.CODES.get("java.net.UnknownHostException"), post.get(4));

        // The never header disables logging, so a later request writes no file.
        until(() -> !GameCodeManager.getInstance().isEnabled());
        CrashReporter.logNetworkRequest("GET", new URL("https://shop.example/items"), 1, 1, 1, 200, null);
        assertEquals(0, stored("/network").length);
    }

    @Test
    public void networkLogFilesAreDeletedOnlyOnceTheirBatchIsTaken() throws Exception {
        answer("/crash/gmc", gmc("1", "2"));
        // With 503 on the latency answer each batch send fails; retryDelay is cut to half a second
        // so the retry wait stays short.
        answer("/crash/latency.status", "503");
        initialize();
        NativeCrashManager manager = NativeCrashManager.getInstance();
        manager.retryDelay = 500;
        for (int i = 0; i < 3; i++) {
            CrashReporter.logNetworkRequest("GET", new URL("https://shop.example/items"), 1, 1, 1, 200, null);
        }
        // With a batch size of 2, the first two of the three records make a batch. It is refused,
        // so all three files remain once the scheduled send has ended.
        await("/crash/latency", 1);
        until(() -> !manager.sendScheduled.get());
        assertEquals(3, stored("/network").length);

        new File(folder.getRoot(), "crash/latency.status").delete();
        // With the status file gone, the fourth record brings another batch that the server takes.
        // Only the two files in that batch are deleted, leaving 4 - 2 = 2.
        CrashReporter.logNetworkRequest("GET", new URL("https://shop.example/items"), 1, 1, 1, 200, null);
        await("/crash/latency", 2);
        until(() -> !manager.sendScheduled.get());
        assertEquals(2, stored("/network").length);
    }

    @Test
    public void retryWhenHeaderSetsTheDelayOrStopsLogging() {
        NativeCrashManager manager = NativeCrashManager.getInstance();
        // The callback is driven directly with hand-built header maps whose values are lists, the
        // shape URL connection headers have.
        RetryAfterCallback callback = new RetryAfterCallback(manager, new File[0]);
        ReportResult success = new ReportResult(0, "Success");
        manager.sendScheduled.set(true);
        // A numeric Retry-When is in seconds: 45 becomes a retryDelay of 45000 ms, and the
        // response also clears sendScheduled.
        callback.onResponse(success, retryWhen("45"), "");
        assertEquals(45000, manager.retryDelay);
        assertFalse(manager.sendScheduled.get());
        // A non-numeric value sets the delay to 0, while a missing header leaves it as it was.
        callback.onResponse(success, retryWhen("soon"), "");
        assertEquals(0, manager.retryDelay);
        manager.retryDelay = 7;
        callback.onResponse(success, new HashMap(), "");
        assertEquals(7, manager.retryDelay);
        assertTrue(GameCodeManager.getInstance().isEnabled());
        // Upper-case NEVER disables logging just as lower-case never did in the batch test.
        callback.onResponse(success, retryWhen("NEVER"), "");
        assertFalse(GameCodeManager.getInstance().isEnabled());
    }

    @Test
    public void stalledMainLooperGivesAnAnrReportWithTheMainThreadFirst() throws Exception {
        initialize();
        String main = Looper.getMainLooper().getThread().getName();
        // While waiting, the loop never idles the main looper, so it stalls and the watchdog sends
        // an ANR report. Reports of other types are skipped, and each wait allows 15 seconds.
        for (int n = 1; ; n++) {
            // The main looper is left alone here, so it stalls.
            JSONObject report = new JSONObject(server.await("/crash/report", n, 15000).text());
            if ("ANR".equals(report.getString("type"))) {
                // The ANR trace lists the main thread first, with its name and state.
                assertTrue(report.getString("STACK_TRACE").startsWith(
                        "Application Not Responding\n\nThread 1:\nThread Name : " + main + " / Thread state : "));
                return;
            }
        }
    }

    @Test
    public void previousNativeCrashIsSentOnceAndTheLastCrashShown() throws Exception {
        // A native crash trace from the previous run sits in dump_last, and the last-crash popup
        // is switched on before initialize.
        write(new File(activity.getFilesDir(), "nmscrash/dump_last/native.stacktrace"),
                "Native Crash Reason : SIGSEGV at 0x0\n#00 pc 00001234 libgame.so\n");
        CrashReporter.getConfiguration(activity).setLastCrashReportPopup(true);
        initialize();

        // The native reason becomes the message of a java.lang.Throwable in the sent NDK report.
        assertTrue(report("NDK").getString("STACK_TRACE").startsWith("java.lang.Throwable: SIGSEGV at 0x0"));
        until(() -> ShadowDialog.getLatestDialog() instanceof CrashDialog);
        String shown = ShadowView.innerText(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        assertTrue(shown, shown.startsWith("* Previous Crash Info *\njava.lang.Throwable: SIGSEGV at 0x0"));
        // Once shown, lastCrash.stacktrace is removed, while didCrashOnLastLoad still reports the
        // previous crash.
        assertFalse(new File(activity.getFilesDir(), "nmscrash/dump_last/lastCrash.stacktrace").exists());
        assertTrue(CrashReporter.didCrashOnLastLoad());
        until(() -> stored("/dump_current").length == 0);
        // The sleep allows time for any second send; exactly one report request must have arrived.
        Thread.sleep(300);
        assertEquals(1, server.received("/crash/report").size());
    }

    @Test
    public void nativeCrashDumpIsStoredForTheNextStartAndTheLibraryFailsToLoad() throws Exception {
        initialize();
        CrashReporter.getConfiguration(activity).setNDKSupport(true);
        // An update: the lib folder is there, the new library not yet.
        new File(activity.getFilesDir(), "nmscrash/lib").mkdirs();
        // The source in the app's lib folder is not a loadable library, so install copies it into
        // nmscrash/lib but the load fails.
        write(new File(activity.getApplicationInfo().dataDir, "lib/libnmscrash64-v1.so"), "not a real library");
        assertFalse(CrashReportNDKSupport.getInstance().installAndLoadCrashReportNDK(activity));
        assertTrue(new File(activity.getFilesDir(), "nmscrash/lib/libnmscrash64-v1.so").exists());
        // Hashing a folder that does not exist gives an empty result rather than an error.
        assertTrue(CrashUtils.computeSoFileHashes(new File(activity.getFilesDir(), "missing")).isEmpty());
        File dump = new File(activity.getFilesDir(), "nmscrash/dump/1234.dmp");
        write(dump, "minidump");
        // A crash callback naming a missing dump stores no report; the real dump gives one NDK
        // report in dump_current, named after the dump file.
        CrashReportNDKSupport.getInstance().onNativeCrashReport(dump.getPath() + ".missing");
        assertEquals(0, stored("/dump_current").length);
        CrashReportNDKSupport.getInstance().onNativeCrashReport(dump.getPath());

        String[] pending = stored("/dump_current");
        assertEquals(1, pending.length);
        Map report = CrashFileStore.readFile(activity, "/dump_current", pending[0]);
        assertEquals("NDK", report.get("type"));
        assertEquals("1234.dmp", report.get("NDK_DUMPNAME"));
    }

    @Test
    public void urlStreamHandlersOpenTheMatchingConnectionOrThrow() throws Exception {
        URL url = new URL("http://127.0.0.1/");
        // Given a fallback class name, the handler opens connections through that class, with and
        // without a proxy.
        Handler fallback = new Handler(Fallback.class.getName());
        assertNotNull(fallback.openConnection(url));
        assertNotNull(fallback.openConnection(url, Proxy.NO_PROXY));

        // Handler classes whose constructors throw make each openConnection call end in
        // IOException, on the first try and again on the second.
        Handler failing = new Handler(new String[] {Failing.class.getName()});
        for (int i = 0; i < 2; i++) {
            try {
                failing.openConnection(url);
                fail();
            } catch (IOException expected) {
            }
        }
    }

    /**
     * Minimal AbstractUrlStreamHandler for the http scheme on port 80, passing either a fallback
     * class name or a list of handler class names to the base class.
     */
    static class Handler extends AbstractUrlStreamHandler {
        Handler(String fallbackClassName) {
            super(fallbackClassName);
        }

        Handler(String[] handlerNames) {
            super(handlerNames);
        }

        @Override
        protected int getDefaultPort() {
            return 80;
        }

        @Override
        protected String getHandlerName() {
            return "http";
        }
    }

    /**
     * Fallback connections open straight through the URL itself.
     */
    public static class Fallback {
        URLConnection openConnection(URL url) throws IOException {
            return url.openConnection();
        }

        URLConnection openConnection(URL url, Proxy proxy) throws IOException {
            return url.openConnection(proxy);
        }
    }

    /**
     * Both constructor shapes, with and without a proxy, throw, so neither path yields a
     * connection.
     */
    public static class Failing {
        public Failing(URL url, int port) {
            throw new IllegalStateException("no connection");
        }

        public Failing(URL url, int port, Proxy proxy) {
            throw new IllegalStateException("no connection");
        }
    }

    /**
     * Header map in the shape the callback reads: Retry-When mapped to a one-element list.
     */
    private static Map retryWhen(String value) {
        Map headers = new HashMap();
        headers.put("Retry-When", Collections.singletonList(value));
        return headers;
    }
}
