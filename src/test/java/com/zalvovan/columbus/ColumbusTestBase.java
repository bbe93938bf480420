/*
 * Shared fixture for the Columbus SDK tests. Before each test it starts a StandInServer over a
 * fresh folder, seeds the payment module's SKU list, and hands a plain Activity to the session and
 * UnityPlayer. It also nulls Environment's static fields and ColumbusManager's controllers, so no
 * state from an earlier test carries over. Helpers write server answers as files under
 * "columbus/", build item and last-offer JSON timed against the SDK clock, and set manifest
 * meta-data. await polls a condition while idling the main looper, which is how asynchronous
 * callbacks reach Answers, whose next() hands out each recorded value in order.
 */
package com.zalvovan.columbus;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Looper;

import com.unity3d.player.UnityPlayer;
import com.zalvovan.columbus.common.Environment;
import com.zalvovan.columbus.core.ColumbusManager;
import com.zalvovan.columbus.util.Utils;

import net.zalvovan.impl.SessionImpl;
import net.zalvovan.impl.log.LogManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import standin.StandInServer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Shared set-up: the stand-in server on a test data folder, an activity, and fresh SDK state. */
public abstract class ColumbusTestBase {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    /**
     * KEPT and NEXT are relative to the columbus prefix added by write and requests; SKU_LIST is
     * an absolute path with a leading slash.
     */
    protected static final String KEPT = "v2/apis/csdk/offer";
    protected static final String NEXT = "v2/offer/next";
    protected static final String SKU_LIST = "/product/product_list_select";
    protected StandInServer server;
    protected Activity activity;
    /**
     * Size of the process-wide game log list at set-up; logs() reads only entries after it,
     * because LogManager keeps its entries across tests.
     */
    private int logStart;

    @Before
    public void setUp() throws Exception {
        server = new StandInServer(folder.getRoot()).start();
        // the SKU list the payment module fetches (item1..3 named "Pack n" at "$n.99")
        StringBuilder skus = new StringBuilder();
        // The comma goes only before the second and third item, keeping the JSON array valid.
        for (int i = 1; i <= 3; i++)
            skus.append(i > 1 ? "," : "").append("{\"itemId\":\"item" + i + "\",\"dispName\":\"Pack " + i + "\",\"dispAmount\":\"$" + i + ".99\"}");
        // The product folder must exist before newFile; substring(1) drops the leading slash so
        // the file lands under the folder root.
        folder.newFolder("product");
        Files.write(folder.newFile(SKU_LIST.substring(1)).toPath(), ("{\"resCode\":0,\"productList\":[" + skus + "]}").getBytes("UTF-8"));
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        SessionImpl.getInstance().setActivity(activity);
        UnityPlayer.currentActivity = activity;
        // Cleared so that nothing an earlier test left in UnityPlayer.SENT remains.
        UnityPlayer.SENT.clear();
        logStart = LogManager.getInstance().getGameLogData().size();
        // the SDK keeps its state in statics: start each test as a fresh app would
        for (Field field : Environment.class.getDeclaredFields()) {
            // Only non-final fields are reset: booleans to false and all others to null. A
            // non-final primitive field of any other type would make set(null) throw.
            if (!Modifier.isFinal(field.getModifiers())) {
                field.setAccessible(true);
                field.set(null, field.getType() == boolean.class ? false : null);
            }
        }
        // These names must match ColumbusManager's declared fields, or getDeclaredField throws
        // NoSuchFieldException and set-up fails.
        for (String name : new String[] {"networkManager", "userStateController", "offerController", "attendanceController"}) {
            Field field = ColumbusManager.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(ColumbusManager.getInstance(), null);
        }
    }

    protected static Object field(Object owner, String name) throws Exception {
        // getDeclaredField searches only the owner's own class, so a field inherited from a
        // superclass is not found.
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Writes the stand-in's answer for a path under the offer server's prefix. */
    protected void write(String path, String body) throws Exception {
        File file = new File(folder.getRoot(), "columbus/" + path);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), body.getBytes("UTF-8"));
    }

    /**
     * Byte variant for binary answers such as images.
     */
    protected void write(String path, byte[] body) throws Exception {
        File file = new File(folder.getRoot(), "columbus/" + path);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), body);
    }

    /** An image URL of this test's own, so no earlier test's cached image answers for it. */
    protected String img(String itemId) {
        // TemporaryFolder gives each test a distinct folder name, so the URL differs from test to
        // test.
        return server.httpUrl() + "/columbus/img/" + folder.getRoot().getName() + "/" + itemId + ".png";
    }

    /**
     * tier picks the offer kind (1 step, −1 first offer, as ColumbusTest shows), and language is
     * the one image's language.
     */
    protected String item(int tier, String itemId, String language) {
        return "{\"tier\":" + tier + ",\"itemId\":\"" + itemId + "\",\"popImageList\":[{\"language\":\"" + language
                + "\",\"hImgPath\":\"" + img(itemId) + "\"}]}";
    }

    /**
     * firstOfferTime is fixed; only lastOfferTime varies, which the keep and show periods are
     * measured from.
     */
    protected static String last(String item, String lastOfferTime) {
        return "{\"packageItem\":" + item + ",\"firstOfferTime\":\"2017-06-28T02:19:27.000Z\",\"lastOfferTime\":\"" + lastOfferTime + "\"}";
    }

    /** The kept-offer answer: SDK environment (keep 3600 s, show 60 s, first show 600 s), profile, last offers. */
    protected void keptOffers(String... lastOffers) throws Exception {
        // With no arguments String.join gives an empty lastOffer array, meaning no offer shown
        // yet.
        write(KEPT, "{\"packageSet\":{\"sdkEnvironment\":{\"offerPackageKeepTime\":\"3600\",\"firstOfferPackageShowPeriod\":\"600\","
                + "\"offerPackageShowPeriod\":\"60\",\"defaultLanguage\":\"en_US\"}},\"userProfileExtend\":{\"abMark\":\"A\","
                + "\"person\":{},\"user\":{\"loginAvgCashAmt\":10,\"buyingRate\":0.5,\"buyingYn\":\"n\"}},"
                + "\"lastOffer\":[" + String.join(",", lastOffers) + "]}");
    }

    protected void nextOffer(String item) throws Exception {
        // Includes firstOfferTime, without which ColumbusTest expects a null answer.
        write(NEXT, "{\"firstOfferTime\":\"2017-06-28T02:19:27.000Z\",\"packageItem\":" + item + "}");
    }

    protected void setting(String name, String value) {
        // Changes the app's meta-data inside Robolectric's package manager, where the SDK reads
        // settings such as zone and region.
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName())
                .applicationInfo.metaData.putString(name, value);
    }

    protected static String time(long fromNowMillis) {
        // Uses the SDK's own clock and UTC format, so offsets such as −10000 ms compare against
        // the same notion of now.
        return Utils.getDateAndTimeUTC(Utils.getCurrentTimeMillis() + fromNowMillis);
    }

    protected static void await(Callable<Boolean> condition) throws Exception {
        // Fails with an AssertionError once 15 s pass without the condition becoming true.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end)
                fail("timed out");
            // idleFor also runs what is posted with a delay (Volley's image batches)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            // The short sleep lets background network threads make progress between looper runs.
            Thread.sleep(5);
        }
    }

    protected int requests(String path) {
        // Counts only the requests made to the given path under /columbus/.
        return server.received("/columbus/" + path).size();
    }

    /** Runs what is pending for a moment, to show that nothing more comes. */
    protected static void settle() throws Exception {
        long end = System.currentTimeMillis() + 300;
        // The condition depends only on time, so the looper keeps running for 300 ms.
        await(() -> System.currentTimeMillis() > end);
    }

    /** The columbus logs (I_LogDes) with this id and detail id that this test made. */
    @SuppressWarnings("unchecked")
    protected List<Map<String, Object>> logs(int id, int detailId) {
        List<Map<String, Object>> all = LogManager.getInstance().getGameLogData();
        List<Map<String, Object>> found = new ArrayList<>();
        // Skips entries from before this test through the logStart offset.
        for (Map<String, Object> log : all.subList(logStart, all.size())) {
            // id is boxed to an Integer, so only logs whose I_LogId and I_LogDetailId are Integers
            // of the same values match; "columbus".equals tolerates a missing game code.
            if ("columbus".equals(log.get("I_GameCode")) && log.get("I_LogId").equals(id) && log.get("I_LogDetailId").equals(detailId))
                found.add((Map<String, Object>) log.get("I_LogDes"));
        }
        return found;
    }

    /** Collects the answers of every callback kind, in order. */
    protected static class Answers implements Columbus.KeptOfferCallback, Columbus.NextOfferCallback,
            Columbus.AttendanceListCallback, Offer.CheckValidCallback, Offer.ImageDownloadCallback {
        /**
         * Every callback value in arrival order, nulls included, so a null answer still counts;
         * taken is the index of the next unread value.
         */
        final List<Object> list = new ArrayList<>();
        int taken;

        @Override
        public void onResponse(Offer offer) {
            list.add(offer);
        }

        @Override
        public void onResponse(Error error, List<Attendance> attendanceList) {
            // An attendance answer is stored as the Error when there is one, otherwise as the
            // list, so the caller picks the type with next().
            list.add(error != null ? error : attendanceList);
        }

        @Override
        public void onResult(boolean isValid) {
            list.add(isValid);
        }

        @Override
        public void onResponse(Bitmap contentImage) {
            list.add(contentImage);
        }

        @SuppressWarnings("unchecked")
        <T> T next() throws Exception {
            await(() -> list.size() > taken);
            return (T) list.get(taken++);
        }
    }
}
