/*
 * Drives the Unity plugin's static entry points and checks each answer the plugin sends back to a
 * Unity game object. Answers land in UnityPlayer.SENT as object, handler and message triples,
 * which reply() waits for, removes and unwraps. A message is dollar-delimited: the caller's
 * request id first, then fields, with each string written as length$text$ (see text()). The test
 * sets environment values through the plugin, then seeds a kept offer, a next offer, a package
 * image and an attendance status, logs in, and walks the offer and attendance calls in order, each
 * with its own request id.
 */
package com.zalvovan.columbus.plugin;

import com.unity3d.player.UnityPlayer;
import com.zalvovan.columbus.ColumbusTestBase;
import com.zalvovan.columbus.common.Environment;
import com.zalvovan.columbus.util.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ColumbusUnityPluginTest extends ColumbusTestBase {

    /** Waits for Unity's next message to this handler. */
    private String reply(String handler) throws Exception {
        // The answer may arrive after the plugin call returns, so this blocks until some sent
        // message names the handler.
        await(() -> UnityPlayer.SENT.stream().anyMatch(sent -> sent[1].equals(handler)));
        String[] sent = UnityPlayer.SENT.stream().filter(message -> message[1].equals(handler)).findFirst().get();
        // Removing the match keeps a later reply to the same handler from finding this old entry
        // first.
        UnityPlayer.SENT.remove(sent);
        // Every reply must target the game object named when the handler or login was set up.
        assertEquals("Receiver", sent[0]);
        return sent[2];
    }

    private static String text(String value) {
        // Length-prefixed encoding the plugin uses for strings: "hello" becomes "5$hello$", so the
        // log reply with id 9 reads "9$5$hello$".
        return value.length() + "$" + value + "$";
    }

    /** The offer's handle: the reply's last field. */
    private static String handle(String reply) {
        // Searches for the '$' before the trailing one: for "1$5$abcde$" the search starts at
        // index 8, finds index 3, and the substring from 4 to 9 is "abcde". This only works when
        // the handle itself holds no '$'.
        return reply.substring(reply.lastIndexOf('$', reply.length() - 2) + 1, reply.length() - 1);
    }

    @Test
    public void everyCallAnswersUnitysGameObject() throws Exception {
        setting("net.zalvovan.zone", "dev");
        ColumbusUnityPlugin.testEnvironment_setLogHandler("Receiver", 9);
        ColumbusUnityPlugin.testEnvironment_log("hello");
        assertEquals("9$5$hello$", reply("TestEnvironment_TestLogHandler"));
        ColumbusUnityPlugin.testEnvironment_setOfferPackageKeepTime(1800);
        ColumbusUnityPlugin.testEnvironment_setOfferPackageChangePeriod(20);
        ColumbusUnityPlugin.testEnvironment_setOfferPackageShowPeriod(30);
        ColumbusUnityPlugin.testEnvironment_setFirstOfferPackageShowPeriod(40);
        ColumbusUnityPlugin.testEnvironment_setDefaultLanguage("ko_KR");
        ColumbusUnityPlugin.testEnvironment_ignoreLimit(true);
        // Each getter must echo what was just set through the plugin, as longs.
        assertEquals(Arrays.asList(1800L, 20L, 30L, 40L), Arrays.asList(Environment.getOfferPackageKeepTime(),
                Environment.getOfferPackageChangePeriod(), Environment.getOfferPackageShowPeriod(), Environment.getFirstOfferPackageShowPeriod()));
        assertEquals("ko_KR", Environment.getDefaultLanguage());
        assertTrue(Environment.isIgnoreLimit());

        String lastOfferTime = time(-10000);
        keptOffers(last(item(2, "item2", "en_US"), lastOfferTime));
        nextOffer(item(1, "item1", "en_US"));
        write("v2/packages/dstrikergb/item2", "{\"popImageList\":[{\"language\":\"en_US\",\"vImgPath\":\"" + img("item2") + "\"}]}");
        write("v1/attendance/status", "{\"attendanceStatus\":{\"attendanceBookCd\":\"B1\",\"attendanceBookVersion\":\"3\",\"attendanceBookMaxTurn\":7,"
                + "\"lastTurn\":2,\"resetCount\":0,\"effectiveTerm\":3600,\"lastTurnLimitDate\":\"2017-06-29T00:00:00.000Z\","
                + "\"expireDate\":\"2017-07-01T00:00:00.000Z\"},\"preAttendanceStatus\":{\"attendanceBookCd\":\"B1\",\"resetCount\":0,\"lastTurn\":1}}");
        assertTrue(ColumbusUnityPlugin.columbus_onLogin("Receiver", "GooglePlay"));
        assertTrue(ColumbusUnityPlugin.columbus_setCurrentCash(3));

        ColumbusUnityPlugin.columbus_requestKeptOffer(1);
        String kept = reply("Columbus_RequestKeptOfferHandler");
        String keptHandle = handle(kept);
        // The expiry field is the last offer time plus the keep time set above: 1800 seconds times
        // 1000 gives the added 1800000 ms.
        assertEquals("1$1$" + text(img("item2")) + text("2017-06-28T02:19:27.000Z") + text("$2.99") + text("Pack 2") + text("item2")
                + (Utils.getMillis(lastOfferTime) + 1800000) + "$" + text(keptHandle), kept);

        ColumbusUnityPlugin.offer_checkValid(keptHandle, 2);
        // checkValid answers with its own id, 2, and true for the kept offer.
        assertEquals("2$true$", reply("Offer_CheckValidHandler"));
        ColumbusUnityPlugin.offer_onImpress(keptHandle);
        ColumbusUnityPlugin.offer_onOk(keptHandle);
        // The impress and OK calls are checked through logs(2, 1) and logs(2, 2), which must both
        // name item2.
        assertEquals("item2", logs(2, 1).get(0).get("ItemId"));
        assertEquals("item2", logs(2, 2).get(0).get("ItemId"));

        ColumbusUnityPlugin.offer_onPurchase(keptHandle, 3);
        String next = reply("Offer_OnPurchaseHandler");
        // Buying the kept offer answers, under id 3, with the next offer, item1.
        assertTrue(next.startsWith("3$1$") && next.contains(text("item1")));
        assertEquals(1, logs(2, 3).size());
        ColumbusUnityPlugin.offer_onCancel(handle(next), 4);
        // Cancelling answers with the same payload as the purchase, only the id changed from 3 to
        // 4; substring(1) works because both ids are one digit.
        assertEquals("4" + next.substring(1), reply("Offer_OnCancelHandler"));

        // the limit is ignored, so a next offer is asked for even while one is kept
        ColumbusUnityPlugin.columbus_requestNextOffer(5);
        assertTrue(reply("Columbus_RequestNextOfferHandler").contains(text("item1")));

        ColumbusUnityPlugin.columbus_requestAttendanceList(6);
        // The list reply starts with id 6 and carries the written status values, such as book B1,
        // version 3, max turn 7 and last turn 2.
        assertTrue(reply("Columbus_RequestAttendanceListHandler").startsWith("6$0$1$1$2$B1$1$3$7$false$2$1$1$false$"));
        ColumbusUnityPlugin.attendance_onClose("B1");
        // Closing the attendance book logs its code.
        assertEquals("B1", logs(4, 1).get(0).get("attendanceCd"));
    }
}
