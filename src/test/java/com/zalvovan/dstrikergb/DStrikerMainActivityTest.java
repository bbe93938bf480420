/*
 * Exercises the game's main activity under Robolectric: its lifecycle hooks into the SDKs, the
 * static device and app queries the game calls, the web view overlay, browser and clipboard
 * helpers, APK certification, push registration and delivery, and install-referrer fan-out. Each
 * test starts from an activity fully set up by launch(). SDK effects are checked only through log
 * lines, read by logged(), and through shadows of Android services. Robolectric records started
 * services without running them, so push tests run GCMCustomIntentService by hand with
 * runPushService(). Work finished off the main thread is polled with waitFor().
 */
package com.zalvovan.dstrikergb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.Locale;

import net.zalvovan.impl.SessionImpl;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class DStrikerMainActivityTest {
    private Application app;
    private ActivityController<DStrikerMainActivity> controller;
    private DStrikerMainActivity activity;

    /**
     * Runs before each test, so every test gets a fresh activity taken through create, start and
     * resume by setup().
     */
    @Before
    public void launch() {
        app = RuntimeEnvironment.getApplication();
        controller = Robolectric.buildActivity(DStrikerMainActivity.class).setup();
        activity = controller.get();
    }

    /** Whether the tag logged a line holding text. */
    static boolean logged(String tag, String text) {
        // ShadowLog keeps each tag's lines; a substring match is enough.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            if (item.msg.contains(text))
                return true;
        }
        return false;
    }

    /** Runs the push service with the next intent the GCM receiver started it with. */
    private void runPushService() throws Exception {
        // Pops the oldest recorded service start, so each call uses up one intent.
        Intent intent = shadowOf(app).getNextStartedService();
        assertEquals(GCMCustomIntentService.class.getName(), intent.getComponent().getClassName());
        Robolectric.buildService(GCMCustomIntentService.class, intent).create().startCommand(0, 1);
    }

    private static void waitFor(java.util.concurrent.Callable<Boolean> condition) throws Exception {
        // Polls up to 250 times, 20 ms apart, about 5 seconds, then asserts once more so a timeout
        // fails the test.
        for (int i = 0; i < 250 && !condition.call(); i++)
            Thread.sleep(20);
        assertTrue(condition.call());
    }

    @Test
    public void startRunsTheLifecycleWithEachSdk() {
        // Runs the rest of the lifecycle so the pause and end-of-session hooks log as well.
        controller.pause().stop().destroy();

        assertSame(activity, SessionImpl.getInstance().getActivity());
        assertTrue(logged("NmssSa", "init com.zalvovan.dstrikergb"));
        assertTrue(logged("NmssSa", "onResume"));
        assertTrue(logged("NmssSa", "onPause"));
        assertTrue(logged("Cashslide", "appFirstLaunched cashslide-0001"));
        assertTrue(logged("IgawCommon", "startApplication"));
        assertTrue(logged("IgawCommon", "startSession"));
        assertTrue(logged("IgawCommon", "endSession"));
    }

    @Test
    public void appAndDeviceQueries() throws Exception {
        assertTrue(DStrikerMainActivity.IsInternetOk());
        assertEquals("1.0", DStrikerMainActivity.GetBuildVersion());
        // Expects the build date as yyyy/MM/dd HH:mm:ss.SSS.
        assertTrue(DStrikerMainActivity.GetInstalledApkBuildDate().matches("20\\d\\d/\\d\\d/\\d\\d \\d\\d:\\d\\d:\\d\\d\\.\\d{3}"));
        Locale.setDefault(Locale.KOREA);
        assertEquals("ko", DStrikerMainActivity.GetDeviceLanguage());
        assertEquals("KR", DStrikerMainActivity.GetDeviceCountry());

        BufferedReader reader = new BufferedReader(new FileReader("/proc/meminfo"));
        // The first /proc/meminfo line is MemTotal in kB; digits only, divided by 1000, gives
        // rough MB. For 2048000 kB that is 2048, above the 1500 threshold, so the device is not
        // low-RAM.
        long memTotalMb = Long.parseLong(reader.readLine().replaceAll("\\D", "")) / 1000;
        reader.close();
        assertEquals(memTotalMb < 1500, DStrikerMainActivity.IsLowRamDevice());
    }

    @Test
    public void noInternetWithoutMobileOrWifi() {
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network and no mobile or Wi-Fi entry, nothing can count as connected.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);

        assertFalse(DStrikerMainActivity.IsInternetOk());
    }

    @Test
    public void webViewOverTheGameAndBrowserAndClipboard() throws Exception {
        // Init comes first, since loading, margins and visibility act on the view it creates.
        DStrikerMainActivity.WebViewInit();
        DStrikerMainActivity.WebViewLoadURL("http://127.0.0.1:18480/notice");
        DStrikerMainActivity.WebViewSetMargins(10, 20, 30, 40);
        DStrikerMainActivity.WebViewSetVisibility(true);

        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        // The web view is added last to the content frame, on top of the game's views.
        WebView webView = (WebView) content.getChildAt(content.getChildCount() - 1);
        assertEquals("http://127.0.0.1:18480/notice", shadowOf(webView).getLastLoadedUrl());
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) webView.getLayoutParams();
        // Margins are passed as left, top, right, bottom: 20 lands on top and 40 on the bottom.
        assertEquals(20, params.topMargin);
        assertEquals(40, params.bottomMargin);
        assertEquals(View.VISIBLE, webView.getVisibility());
        DStrikerMainActivity.WebViewSetVisibility(false);
        assertEquals(View.GONE, webView.getVisibility());
        DStrikerMainActivity.WebViewDestroy();
        // Destroy detaches the view from its parent.
        assertNull(webView.getParent());

        DStrikerMainActivity.OpenGoogleUrl("https://play.google.com/store/apps/details?id=com.zalvovan.dstrikergb");
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.parse("https://play.google.com/store/apps/details?id=com.zalvovan.dstrikergb"), view.getData());

        DStrikerMainActivity.SetClipboardText("COUPON-42");
        final ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        // The clipboard is set off the calling thread, so the test polls for it.
        waitFor(() -> clipboard.hasPrimaryClip() && "COUPON-42".contentEquals(clipboard.getPrimaryClip().getItemAt(0).getText()));
    }

    @Test
    public void apkCertificationReachesTheRefusingModule() {
        DStrikerMainActivity.SetCDNForApkCert("https://cdn.example/ssv", "https://cdn.example/ssd");
        DStrikerMainActivity.RunApkCert("player-0001");
        DStrikerMainActivity.DetectAppFalsification();

        // No certification value is given here, so the getter answers an empty string.
        assertEquals("", DStrikerMainActivity.GetApkCertValue("token"));
        assertTrue(logged("NmssSa", "setSu https://cdn.example/ssv https://cdn.example/ssd"));
        assertTrue(logged("NmssSa", "run player-0001"));
        assertTrue(logged("NmssSa", "detectApkIntgError"));
    }

    @Test
    public void pushRegistrationAndInGamePush() throws Exception {
        // Launch has already started the push service with a registration id; peeking leaves that
        // start queued for runPushService().
        String registrationId = shadowOf(app).peekNextStartedService().getStringExtra("registration_id");
        assertTrue(registrationId.startsWith("gcm-sender-0001:"));
        runPushService();
        // The service stores the id after it runs, so the test waits for it.
        waitFor(() -> registrationId.equals(DStrikerMainActivity.GetPushRegisterationID()));

        // A focused window marks the player as in the game.
        controller.windowFocusChanged(true);
        app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(app.getPackageName())
                .putExtra("alert", "Double%20gold%20%26%20gems%21"));
        // Idling delivers the broadcast to the receiver, which queues the service start.
        shadowOf(Looper.getMainLooper()).idle();
        runPushService();
        waitFor(() -> logged("GCMCustomIntentService", "Alert: Double gold & gems!"));
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // In the game, a push is only logged and never shown as a notification.
        assertEquals(0, shadowOf(notifications).size());
    }

    @Test
    public void pushOutsideTheGameIsShown() throws Exception {
        // Drops the registration start from launch so runPushService() takes the push's intent.
        shadowOf(app).clearStartedServices();
        controller.windowFocusChanged(false);
        app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(app.getPackageName())
                .putExtra("alert", "Your stamina is full"));
        shadowOf(Looper.getMainLooper()).idle();
        runPushService();

        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        waitFor(() -> shadowOf(notifications).size() == 1);
        assertEquals("Your stamina is full", shadowOf(shadowOf(notifications).getAllNotifications().get(0)).getContentText());
        // Outside the game the alert is shown instead of logged.
        assertFalse(logged("GCMCustomIntentService", "Alert"));
    }

    @Test
    public void installReferrerReachesEachSdkReceiver() {
        app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", "utm_source=cafe"));
        shadowOf(Looper.getMainLooper()).idle();

        for (String tag : new String[] {"GrowMobileInstallReceiver", "Tracker", "ReferrerReceiver", "IgawReceiver"})
            assertTrue(tag, logged(tag, "referrer utm_source=cafe"));
        // The referrer is also kept in shared preferences.
        assertEquals("utm_source=cafe", app.getSharedPreferences("net.zalvovan.analytics", 0).getString("referrer", null));
    }
}
