package com.zalvovan.columbus;

import android.graphics.Bitmap;

import com.zalvovan.columbus.common.Environment;
import com.zalvovan.columbus.core.ColumbusManager;
import com.zalvovan.columbus.offer.FirstOffer;
import com.zalvovan.columbus.offer.StepOffer;
import com.zalvovan.columbus.user.UserStateController;
import com.zalvovan.columbus.util.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ColumbusTest extends ColumbusTestBase {
    /**
     * Base64 image bytes, decoded and served as item2's content image in
     * offerActionsLogCheckPurchaseAndKeep.
     */
    static final String PNG = "iVBORw0KGgoAAAANSUhEUgAAAAQAAAAECAIAAAAmkwkpAAAAEElEQVR42mOQy7sGRwzEcQA0EhYhkGwQFgAAAABJRU5ErkJggg==";
    /**
     * Attendance endpoint, relative to the columbus prefix used by write and requests.
     */
    static final String ATTENDANCE = "v1/attendance/status";

    /**
     * Builds an attendance answer: book B1 with lastTurn 3 of 7 and effectiveTerm 3600, plus the
     * previous status's resetCount and lastTurn. With pre values (0, 2) and a limit in the future,
     * slots 1 and 2 are marked; with (1, 3) and a past limit, the book counts as reset with
     * nothing marked. The asserted start date is one hour, that is effectiveTerm, before
     * expireDate.
     */
    static String attendance(int preResetCount, int preLastTurn, String lastTurnLimitDate) {
        return "{\"attendanceStatus\":{\"attendanceBookCd\":\"B1\",\"attendanceBookVersion\":\"3\",\"attendanceBookMaxTurn\":7,"
                + "\"lastTurn\":3,\"resetCount\":0,\"effectiveTerm\":3600,\"lastTurnLimitDate\":\"" + lastTurnLimitDate
                + "\",\"expireDate\":\"1970-01-01T02:46:40.000Z\"},"
                + "\"preAttendanceStatus\":{\"attendanceBookCd\":\"B1\",\"resetCount\":" + preResetCount + ",\"lastTurn\":" + preLastTurn + "}}";
    }

    @Test
    public void loginBuildsControllersAndCashNeedsLogin() throws Exception {
        // Cash is refused before login. After login a negative amount is refused, while zero and
        // fractional amounts are accepted.
        assertFalse(Columbus.setCurrentCash(1));
        Columbus.onLogin(activity, "GooglePlay");
        assertFalse(Columbus.setCurrentCash(-1));
        assertTrue(Columbus.setCurrentCash(0));
        assertTrue(Columbus.setCurrentCash(2.5));
        // Login fetches the SKU list in the background; storeType is the string passed to onLogin.
        await(() -> server.received(SKU_LIST).size() > 0);
        Map<String, String> skuRequest = server.received(SKU_LIST).get(0).form();
        assertEquals("dstrikergb", skuRequest.get("gameCode"));
        assertEquals("GooglePlay", skuRequest.get("storeType"));
        // Running the looper a while longer shows that login asks for the SKU list exactly once.
        settle();
        assertEquals(1, server.received(SKU_LIST).size());
    }

    @Test
    public void keptOfferIsFetchedOnceAndKeptUntilItsTime() throws Exception {
        // The region comes from manifest meta-data and is sent as the regionId query parameter.
        setting("net.zalvovan.region", "kr");
        // Ten seconds ago, well inside the 3600 s keep time written by keptOffers.
        String lastOfferTime = time(-10000);
        keptOffers(last(item(2, "item2", "en_US"), lastOfferTime));
        Columbus.onLogin(activity, "GooglePlay");
        Answers answers = new Answers();
        Columbus.requestKeptOffer(answers);
        Offer offer = answers.next();
        assertEquals("Pack 2", offer.getDisplayName());
        assertEquals("$2.99", offer.getDisplayAmount());
        assertEquals(img("item2"), offer.getContentImageUrl());
        // Expiry is lastOfferTime plus the keep time: 3600 s gives 3 600 000 ms.
        assertEquals(Utils.getMillis(lastOfferTime) + 3600000, offer.getExpiresTime());
        Map<String, String> query = server.received("/columbus/" + KEPT).get(0).queryParams();
        assertEquals("player-0001", query.get("appUserId"));
        assertEquals("game-token-0001", query.get("gameToken"));
        assertEquals("dstrikergb", query.get("appCd"));
        assertEquals("kr", query.get("regionId"));
        // The show period of 60 s is taken from the kept-offer answer's environment.
        assertEquals(60L, (long) Environment.getOfferPackageShowPeriod());
        // The login log (id 1, detail 1) records the profile's abMark as UserGroup.
        assertEquals("A", logs(1, 1).get(0).get("UserGroup"));

        Columbus.requestKeptOffer(answers);
        // A second request is answered with the same object and makes no new request.
        assertSame(offer, answers.next());
        assertEquals(1, requests(KEPT));
    }

    @Test
    public void keptOfferExpiresOrIsDroppedOrAskedAgain() throws Exception {
        Answers answers = new Answers();
        // kept until lastOfferTime plus the keep time, then answered null without asking again
        keptOffers(last(item(2, "item2", "en_US"), time(-3600000 + 3000)));
        Columbus.onLogin(activity, "GooglePlay");
        Columbus.requestKeptOffer(answers);
        Offer offer = answers.next();
        // The offer was shown 3600 − 3 s ago, so it expires about 3 s from now; the wait stays
        // within await's 15 s.
        await(() -> Utils.getCurrentTimeMillis() > offer.getExpiresTime());
        Columbus.requestKeptOffer(answers);
        assertNull(answers.next());

        // One offer is 1 s past its keep time and one names an item absent from the SKU list; each
        // login answers null.
        String[] cases = {
                last(item(2, "item2", "en_US"), time(-3600000 - 1000)), // expired
                last(item(2, "item9", "en_US"), time(-10000)),          // not in the SKU list
        };
        for (String lastOffer : cases) {
            keptOffers(lastOffer);
            // Each onLogin fetches the kept offers again, which is what the request counts below
            // rely on.
            Columbus.onLogin(activity, "GooglePlay");
            Columbus.requestKeptOffer(answers);
            assertNull(answers.next());
        }
        // an offer without an image for en_US (device and default language) is null and expired
        keptOffers(last(item(2, "item2", "ko_KR"), time(-10000)));
        Columbus.onLogin(activity, "GooglePlay");
        Columbus.requestKeptOffer(answers);
        assertNull(answers.next());
        Columbus.requestKeptOffer(answers);
        assertNull(answers.next());
        // Four requests, one per login: the first, the two cases and the ko_KR one. The null
        // answers after expiry and the second ko_KR request did not ask again.
        assertEquals(4, requests(KEPT));

        // a server failure answers null, and the next request asks again
        write(KEPT + ".status", "500");
        Columbus.onLogin(activity, "GooglePlay");
        Columbus.requestKeptOffer(answers);
        assertNull(answers.next());
        Columbus.requestKeptOffer(answers);
        assertNull(answers.next());
        // Both requests after the failure reached the server: the two earlier logins and four more
        // gives 6.
        assertEquals(6, requests(KEPT));
    }

    @Test
    public void nextOfferComesFromServerAsStepOrFirstOffer() throws Exception {
        keptOffers();
        // Tier 1 gives a StepOffer with nearly the full 3600 s remaining, and tier −1 gives a
        // FirstOffer with no time remaining.
        nextOffer(item(1, "item1", "en_US"));
        Columbus.onLogin(activity, "GooglePlay");
        Answers answers = new Answers();
        Columbus.requestNextOffer(answers);
        Offer step = answers.next();
        assertEquals(StepOffer.class, step.getClass());
        assertEquals("Pack 1", step.getDisplayName());
        assertTrue(step.getRemainTimeSec() > 3590);
        Map<String, String> form = server.received("/columbus/" + NEXT).get(0).form();
        // Without a purchase, the next-offer form carries purchase "n" and the game token.
        assertEquals("n", form.get("purchase"));
        assertEquals("game-token-0001", form.get("gameToken"));

        nextOffer(item(-1, "item3", "en_US"));
        Columbus.requestNextOffer(answers);
        Offer first = answers.next();
        assertEquals(FirstOffer.class, first.getClass());
        assertEquals("Pack 3", first.getDisplayName());
        assertTrue(first.getRemainTimeSec() <= 0);
    }

    @Test
    public void nextOfferAnswersNullForIncompleteAnswers() throws Exception {
        keptOffers();
        // Outside the real zone, ignoreLimit lets every request reach the server, whatever the
        // show periods.
        setting("net.zalvovan.zone", "dev");
        TestEnvironment.ignoreLimit(true);
        Columbus.onLogin(activity, "GooglePlay");
        Answers answers = new Answers();
        // An empty body and a body without firstOfferTime both answer null. So do an item with no
        // image in the device language and an item not in the SKU list.
        String[] bodies = {"{}", "{\"packageItem\":" + item(1, "item1", "en_US") + "}"};
        for (String body : bodies) {
            write(NEXT, body);
            Columbus.requestNextOffer(answers);
            assertNull(answers.next());
        }
        for (String item : new String[] {item(1, "item1", "ko_KR"), item(1, "item9", "en_US")}) {
            nextOffer(item);
            Columbus.requestNextOffer(answers);
            assertNull(answers.next());
        }
        // All four attempts reached the server even though each answered null.
        assertEquals(4, requests(NEXT));
    }

    /** Whether a next-offer request reaches the server after these last offers. */
    private boolean asksServer(String... lastOffers) throws Exception {
        keptOffers(lastOffers);
        Columbus.onLogin(activity, "GooglePlay");
        int before = requests(NEXT);
        Answers answers = new Answers();
        Columbus.requestNextOffer(answers);
        // Waiting for the callback makes sure any request has already been counted before the
        // comparison.
        answers.next();
        return requests(NEXT) > before;
    }

    @Test
    public void userStateStrategyFollowsTheShowPeriods() throws Exception {
        nextOffer(item(1, "item1", "en_US"));
        // No last offer asks at once. With tier 2, keep 3600 s and show 60 s: 10 s ago is still
        // kept, 3630 s ago is 30 s past expiry and still inside the show period, and 3690 s ago
        // asks. With tier −1 and a first show period of 600 s: 300 s ago waits and 700 s ago asks.
        assertTrue(asksServer());
        assertFalse(asksServer(last(item(2, "item2", "en_US"), time(-10000))));
        assertFalse(asksServer(last(item(2, "item2", "en_US"), time(-3600000 - 30000))));
        assertTrue(asksServer(last(item(2, "item2", "en_US"), time(-3600000 - 90000))));
        assertFalse(asksServer(last(item(-1, "item3", "en_US"), time(-300000))));
        assertTrue(asksServer(last(item(-1, "item3", "en_US"), time(-700000))));
        // without the user's state nothing is asked
        write(KEPT, "{\"packageSet\":{\"sdkEnvironment\":{\"offerPackageKeepTime\":\"3600\",\"firstOfferPackageShowPeriod\":\"600\","
                + "\"offerPackageShowPeriod\":\"60\",\"defaultLanguage\":\"en_US\"}}}");
        Columbus.onLogin(activity, "GooglePlay");
        Answers answers = new Answers();
        Columbus.requestNextOffer(answers);
        assertNull(answers.next());
        // Only the three cases asserted true above reached the server.
        assertEquals(3, requests(NEXT));
    }

    @Test
    public void offerActionsLogCheckPurchaseAndKeep() throws Exception {
        keptOffers(last(item(2, "item2", "en_US"), time(-10000)));
        nextOffer(item(1, "item1", "en_US"));
        write("v2/packages/dstrikergb/item2", "{\"popImageList\":[{\"language\":\"en_US\",\"vImgPath\":\"" + img("item2") + "\"}]}");
        write("v2/packages/dstrikergb/item1", "{\"popImageList\":[{\"language\":\"en_US\",\"vImgPath\":\"" + img("new") + "\"}]}");
        // Placed under the test folder's name so it matches the URL img() builds for item2.
        write("img/" + folder.getRoot().getName() + "/item2.png", Base64.getDecoder().decode(PNG));
        Columbus.onLogin(activity, "GooglePlay");
        // Cash 7 reappears as Cash in the impression log.
        Columbus.setCurrentCash(7);
        Answers answers = new Answers();
        Columbus.requestKeptOffer(answers);
        Offer kept = answers.next();

        // A kept offer checks valid; the next offer below checks invalid.
        kept.checkValid(answers);
        assertEquals(true, answers.next());
        kept.onImpress();
        kept.onOk();
        // Impression (log 2/1) marks a kept offer with Type K; onOk logs button OK as 2/2.
        assertEquals("K", logs(2, 1).get(0).get("Type"));
        assertEquals(7, logs(2, 1).get(0).get("Cash"));
        assertEquals("OK", logs(2, 2).get(0).get("ButtonType"));

        kept.downloadContentImage(answers);
        Bitmap bitmap;
        // The first download may answer null before the image arrives, so this loops until a
        // bitmap comes.
        do {
            bitmap = answers.next();
        } while (bitmap == null);
        kept.downloadContentImage(answers);
        assertNotNull(answers.next());
        // The second download is answered without fetching the image again.
        assertEquals(1, server.received().stream().filter(e -> e.path.endsWith(".png")).count());

        // Purchasing logs 2/3 with the item, posts purchase "y" with the itemId, and answers with
        // the next offer, item1. It also marks the user state as buying and clears the kept offer.
        kept.onPurchase(answers);
        Offer next = answers.next();
        assertEquals("item1", next.getItemID());
        assertEquals("item2", logs(2, 3).get(0).get("ItemId"));
        Map<String, String> form = server.received("/columbus/" + NEXT).get(0).form();
        assertEquals("y", form.get("purchase"));
        assertEquals("item2", form.get("itemId"));
        Object userStateController = field(ColumbusManager.getInstance(), "userStateController");
        assertTrue(((UserStateController) userStateController).getUserState().isBuyingYn());
        Columbus.requestKeptOffer(answers);
        assertNull(answers.next());

        next.checkValid(answers);
        assertEquals(false, answers.next());
        next.onImpress();
        assertEquals("N", logs(2, 1).get(1).get("Type"));
        // Cancel hands back the same offer and logs it with Type N. From then on it is the kept
        // offer.
        next.onCancel(answers);
        assertSame(next, answers.next());
        assertEquals("CANCEL", logs(2, 2).get(1).get("ButtonType"));
        assertEquals("N", logs(2, 2).get(1).get("Type"));
        Columbus.requestKeptOffer(answers);
        assertSame(next, answers.next());

        // Only the abstract methods are overridden, so downloadContentImage runs Offer's own
        // version, which answers null when there is no image URL.
        Offer withoutImage = new Offer() {
            public void checkValid(CheckValidCallback callback) { }
            public void onImpress() { }
            public void onOk() { }
            public void onPurchase(Columbus.NextOfferCallback callback) { }
            public void onCancel(Columbus.KeptOfferCallback callback) { }
        };
        withoutImage.downloadContentImage(answers);
        assertNull(answers.next());
    }

    @Test
    public void testEnvironmentActsOnlyOutsideTheRealZone() throws Exception {
        // In the default zone, TestEnvironment calls have no effect: the log handler gets nothing,
        // ignoreLimit stays false and the keep time stays at 3600.
        Columbus.onLogin(activity, "GooglePlay");
        List<String> received = new ArrayList<>();
        TestEnvironment.setLogHandler(received::add);
        TestEnvironment.ignoreLimit(true);
        TestEnvironment.setOfferPackageKeepTime(5);
        TestEnvironment.log("real");
        assertTrue(received.isEmpty());
        assertFalse(Environment.isIgnoreLimit());
        assertEquals(3600L, (long) Environment.getOfferPackageKeepTime());

        setting("net.zalvovan.zone", "dev");
        // The handler is set again after switching to dev; log calls and setters take effect only
        // from here on.
        TestEnvironment.setLogHandler(received::add);
        TestEnvironment.log("dev");
        assertEquals(Collections.singletonList("dev"), received);
        TestEnvironment.ignoreLimit(true);
        TestEnvironment.setOfferPackageKeepTime(5);
        TestEnvironment.setOfferPackageChangePeriod(6);
        TestEnvironment.setOfferPackageShowPeriod(7);
        TestEnvironment.setFirstOfferPackageShowPeriod(8);
        assertTrue(Environment.isIgnoreLimit());
        assertEquals(Arrays.asList(5L, 6L, 7L, 8L), Arrays.asList(Environment.getOfferPackageKeepTime(),
                Environment.getOfferPackageChangePeriod(), Environment.getOfferPackageShowPeriod(), Environment.getFirstOfferPackageShowPeriod()));

        // the messenger's address is fixed in NetworkManager and not reachable: its error path ends the report
        TestEnvironment.report("tester", "studio", "report text");
        // Waits until the Columbus log tag shows the message with the messenger endpoint address.
        await(() -> ShadowLog.getLogsForTag("Columbus").stream().anyMatch(log -> log.msg.equals("https://messenger.example/v1/action/bulk")));
    }

    @Test
    public void attendanceListIsFetchedCachedAndClosed() throws Exception {
        // The last slot's limit is 60 s ahead. pre lastTurn 2 gives marked slots 1 and 2, and slot
        // 3 is the new one to animate.
        write(ATTENDANCE, attendance(0, 2, time(60000)));
        Columbus.onLogin(activity, "GooglePlay");
        Answers answers = new Answers();
        Columbus.requestAttendanceList(answers);
        List<Attendance> list = answers.next();
        Attendance book = list.get(0);
        assertEquals(Arrays.asList(1, 2), book.getMarkedSlotList());
        assertFalse(book.isAnimated());
        assertFalse(book.isResetted());
        assertEquals("1970-01-01T01:46:40.000Z", book.getStartDate());
        // The list is fetched with a POST that carries appUserId as a form field.
        assertEquals("POST", server.received("/columbus/" + ATTENDANCE).get(0).method);
        assertEquals("player-0001", server.received("/columbus/" + ATTENDANCE).get(0).form().get("appUserId"));

        // until the last slot expires the list is served again, asking for the new slot's animation
        Columbus.requestAttendanceList(answers);
        // While the limit has not passed, the cached list is served with no new request, and the
        // book now asks to animate the new slot.
        assertSame(list, answers.next());
        assertTrue(book.isAnimated());
        assertEquals(1, server.received("/columbus/" + ATTENDANCE).size());

        // Closing logs 4/1 with the book code and the current lastTurn as lastSlot.
        book.onClose();
        Map<String, Object> log = logs(4, 1).get(0);
        assertEquals("B1", log.get("attendanceCd"));
        assertEquals(3, log.get("lastSlot"));
    }

    @Test
    public void attendanceResetsRefreshesAndReportsErrors() throws Exception {
        // pre resetCount 1 against the current 0, with a limit that passed 1 s ago, makes the book
        // count as reset with nothing marked.
        write(ATTENDANCE, attendance(1, 3, time(-1000)));
        Columbus.onLogin(activity, "GooglePlay");
        Answers answers = new Answers();
        Columbus.requestAttendanceList(answers);
        Attendance book = answers.<List<Attendance>>next().get(0);
        assertTrue(book.isResetted());
        assertEquals(Collections.emptyList(), book.getMarkedSlotList());

        // the last slot has expired: the next request asks again, and a failure is error 1
        write(ATTENDANCE + ".status", "500");
        Columbus.requestAttendanceList(answers);
        // A 500 status answers an Error with code 1. An attendanceStatus with no fields answers
        // the JSON error string, and each of these requests reached the server, three in all.
        assertEquals(1, answers.<Error>next().getErrorCode());
        write(ATTENDANCE + ".status", "200");
        write(ATTENDANCE, "{\"attendanceStatus\":{}}");
        Columbus.requestAttendanceList(answers);
        assertEquals("json exception occurred", answers.<Error>next().getErrorString());
        assertEquals(3, server.received("/columbus/" + ATTENDANCE).size());

        // ignoreLimit (outside the real zone) fetches every time
        setting("net.zalvovan.zone", "dev");
        TestEnvironment.ignoreLimit(true);
        write(ATTENDANCE, attendance(0, 3, time(60000)));
        Columbus.requestAttendanceList(answers);
        assertTrue(answers.<List<Attendance>>next().get(0).isAnimated());
        Columbus.requestAttendanceList(answers);
        answers.next();
        // In dev with ignoreLimit both requests are sent even though the limit is 60 s ahead: 3 +
        // 2 = 5.
        assertEquals(5, server.received("/columbus/" + ATTENDANCE).size());
    }
}
