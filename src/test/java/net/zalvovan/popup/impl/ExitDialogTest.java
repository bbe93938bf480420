/*
 * Drives ExitDialog under Robolectric against a local HTTP server rooted in a temporary folder,
 * with SessionImpl holding a fresh activity from setUp. Each check shows a dialog built from a
 * small "game" JSON, idles the main looper so posted work runs, then reads its views by resource
 * name. Results are read from three places: LogManager's game log (event and seq of the newest
 * entry), ShadowLog messages under ExitDialog's class name, and the intents or dialogs the
 * activity started. The activity field is shared, so replacing it (for landscape) changes where
 * later dialogs attach.
 */
package net.zalvovan.popup.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

import net.zalvovan.impl.SessionImpl;
import net.zalvovan.impl.log.LogManager;
import net.zalvovan.util.Utils;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class ExitDialogTest {
    /**
     * Passed to every dialog as its game URL; a "[run]" link whose package has no launcher
     * activity opens this URL instead.
     */
    private static final String GAME_URL = "market://details?id=net.example.game";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private StandInServer server;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        server = new StandInServer(folder.getRoot()).start(0, -1);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        SessionImpl.getInstance().setActivity(activity);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Wraps the given fields in {"game":{...}} and idles the main looper after show, so the layout
     * and the show log are in place before the caller asserts.
     */
    private ExitDialog show(String game, String moreLink, View.OnClickListener exitListener) {
        ExitDialog dialog = new ExitDialog(activity, exitListener, android.R.style.Theme_Translucent_NoTitleBar,
                "{\"game\":{" + game + "}}", GAME_URL, moreLink);
        dialog.show();
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }

    private View view(Dialog dialog, String name) {
        // Looks views up by the resource name "marblepop_exitview_" plus the given suffix, through
        // Utils.getResourceId.
        return dialog.findViewById(Utils.getResourceId(activity, "id", "marblepop_exitview_" + name));
    }

    /**
     * Newest entry of the game log; with an empty log, get(-1) throws IndexOutOfBoundsException.
     */
    private static Map<String, Object> lastLog() {
        List<Map<String, Object>> logs = LogManager.getInstance().getGameLogData();
        return logs.get(logs.size() - 1);
    }

    private static void assertLog(String event, int seq) {
        assertEquals(event, lastLog().get("event"));
        // seq is boxed to Integer, so the log must store it as an Integer for this to pass.
        assertEquals(seq, lastLog().get("seq"));
    }

    /**
     * Exact match on the message among ShadowLog entries tagged with ExitDialog's class name.
     */
    private static boolean logged(String message) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(ExitDialog.class.getName()))
            if (item.msg.equals(message))
                return true;
        return false;
    }

    /**
     * Polls up to 500 times with 10 ms sleeps, about 5 seconds, idling the main looper each time
     * so the downloaded image can be set; if none arrives it returns the view without a drawable
     * and the caller's cast or assertion fails.
     */
    private ImageView awaitImage(Dialog dialog) throws InterruptedException {
        ImageView game = (ImageView) view(dialog, "gamebutton");
        for (int i = 0; i < 500 && game.getDrawable() == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return game;
    }

    @Test
    public void showLaysOutTheDialogAndLoadsTheGameImage() throws Exception {
        new File(folder.getRoot(), "popup").mkdir();
        // The fixture is read relative to the working directory and copied into the served folder
        // as popup/game.png.
        Files.copy(new File("stubs/server-data/popup/game.png").toPath(), new File(folder.getRoot(), "popup/game.png").toPath());
        ExitDialog dialog = show("\"imgUrl\":\"" + server.httpUrl() + "/popup/game.png\",\"seq\":7", "", null);
        LinearLayout mainView = (LinearLayout) view(dialog, "mainview");
        assertEquals(LinearLayout.VERTICAL, mainView.getOrientation());
        assertEquals(16, ((FrameLayout.LayoutParams) mainView.getLayoutParams()).leftMargin);
        ImageView game = awaitImage(dialog);
        assertEquals(94, game.getLayoutParams().height);
        assertEquals(24, ((BitmapDrawable) game.getDrawable()).getBitmap().getHeight());
        assertLog("showExitView", 7);

        // A failed download shows the default image.
        dialog = show("\"imgUrl\":\"" + server.httpUrl() + "/popup/none.png\"", "", null);
        // popup/none.png was never written, so the download fails and the default image is set
        // instead.
        assertEquals(32, ((BitmapDrawable) awaitImage(dialog).getDrawable()).getBitmap().getHeight());

        // Landscape, without an image URL: the default image as the background.
        RuntimeEnvironment.setQualifiers("+land");
        // Built after the qualifier change so the new activity is landscape; show uses this field,
        // so this and later dialogs attach to it.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        dialog = show("\"seq\":3", "", null);
        mainView = (LinearLayout) view(dialog, "mainview");
        assertEquals(LinearLayout.HORIZONTAL, mainView.getOrientation());
        assertEquals(47, ((FrameLayout.LayoutParams) mainView.getLayoutParams()).leftMargin);
        game = (ImageView) view(dialog, "gamebutton");
        assertEquals(160, game.getLayoutParams().height);
        // Without imgUrl the default image is the background rather than the drawable.
        assertNotNull(game.getBackground());
        assertLog("showExitView", 3);
    }

    @Test
    public void closeCancelsAndExitCallsTheGame() {
        // A one-element array lets the anonymous listener record the clicked view.
        final View[] exited = new View[1];
        ExitDialog dialog = show("", "", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exited[0] = v;
            }
        });
        // Exit runs the given listener with the exit button itself and logs exitGame.
        view(dialog, "exitbutton").performClick();
        assertEquals(view(dialog, "exitbutton"), exited[0]);
        assertLog("exitGame", -2);

        view(dialog, "closebutton").performClick();
        // Close dismisses the dialog and logs clickExitView.
        assertFalse(dialog.isShowing());
        assertLog("clickExitView", -3);
    }

    /**
     * Shows a new dialog with the given link and seq 5, clicks its game button, and returns the
     * next started intent, or null if none was started.
     */
    private Intent clickGame(String link) {
        view(show("\"link\":\"" + link + "\",\"seq\":5", "", null), "gamebutton").performClick();
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void gameButtonRunsInstallsOrOpensTheLink() {
        // With an empty link, only show's own log entry is added and no activity starts, so
        // clicking logs nothing.
        int logs = LogManager.getInstance().getGameLogData().size();
        assertNull(clickGame(""));
        assertEquals(logs + 1, LogManager.getInstance().getGameLogData().size());

        // No launcher activity resolves for net.example.game, so the click falls back to GAME_URL.
        assertEquals(GAME_URL, clickGame("http://[run]net.example.game").getDataString());
        assertLog("clickExitView", 5);

        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "net.example.game";
        info.activityInfo.name = "net.example.game.Main";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN)
                .addCategory(Intent.CATEGORY_LAUNCHER).setPackage("net.example.game"), info);
        // Once a launcher activity resolves for the package, the same link starts that component
        // instead.
        assertEquals("net.example.game.Main", clickGame("http://[run]net.example.game").getComponent().getClassName());

        // A link without "[run]" is opened as ACTION_VIEW with the link as its data.
        Intent view = clickGame("http://net.example/game");
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://net.example/game", view.getDataString());
    }

    @Test
    public void moreGamesOpensTheLinkOrTheFreeChargeView() {
        view(show("", "http://net.example/more", null), "moregamebutton").performClick();
        // A non-empty more-games link is opened directly.
        assertEquals("http://net.example/more", shadowOf(activity).getNextStartedActivity().getDataString());
        assertLog("clickExitView", -1);

        ExitDialog dialog = show("", "", null);
        // With an empty link, the click shows a dialog whose content view's first child is a
        // WebView loading SessionImpl's freeChargeUrl.
        view(dialog, "moregamebutton").performClick();
        Dialog freeCharge = ShadowDialog.getLatestDialog();
        WebView webView = (WebView) ((ViewGroup) freeCharge.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(SessionImpl.getInstance().getUrl("freeChargeUrl"), shadowOf(webView).getLastLoadedUrl());
        assertTrue(logged("showFreeCharge : onOpened"));
        freeCharge.dismiss();
        // Idled so the close callback runs before its log is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(logged("showFreeCharge : onClosed"));

        // Removes freeChargeUrl from the app's meta-data, after which the same button on the same
        // dialog logs onFailed.
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName())
                .applicationInfo.metaData.remove("freeChargeUrl");
        view(dialog, "moregamebutton").performClick();
        assertTrue(logged("showFreeCharge : onFailed"));
    }
}
