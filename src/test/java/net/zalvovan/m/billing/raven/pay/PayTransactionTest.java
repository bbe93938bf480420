/*
 * Runs PayTransaction's pay and remain flows against a local HTTP server that answers each path
 * with the file written at that path under the temporary folder, and against the billing client's
 * static reset, answerPaid and addOwned. The regist answer gives the transaction id that later
 * appears as developerPayload in verify, and the verify answer lists tokens to consume. Each flow
 * ends in one IAPResult through the callback; tests wait for it with Await while worker threads
 * talk to the server.
 */
package net.zalvovan.m.billing.raven.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.android.billingclient.api.BillingClient;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.zalvovan.m.billing.raven.Await;
import net.zalvovan.m.billing.raven.helper.WvHelper;
import net.zalvovan.m.billing.raven.pay.callback.OnPayCallback;
import net.zalvovan.m.billing.raven.refer.IAP;
import net.zalvovan.m.billing.raven.refer.IAPResult;
import net.zalvovan.m.billing.raven.refer.IAPResult.IAPResponse;
import net.zalvovan.m.billing.raven.refer.TransactionData;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class PayTransactionTest {
    private static final String REGIST = "/raven/v1/regist";
    private static final String VERIFY = "/raven/v1/verify";
    private static final String TID = "5000000000001";
    @Rule public TemporaryFolder data = new TemporaryFolder();
    private StandInServer server;
    private Activity activity;
    private PayEnvironment environment;
    private TransactionData transactionData;
    private final List<PayTransaction> transactions = new ArrayList<PayTransaction>();
    private final List<IAPResult> results = new ArrayList<IAPResult>();
    private final OnPayCallback callback = new OnPayCallback() {
        @Override
        public void onPay(IAPResult result) {
            results.add(result);
        }
    };

    @Before
    public void setUp() throws Exception {
        // Finalizes transactions left by earlier tests before the billing client is reset, since a
        // live transaction blocks a second flow.
        System.gc();
        System.runFinalization();
        BillingClient.reset();
        // Started fresh per test, so the requests it has received start empty.
        server = new StandInServer(data.getRoot()).start(0, -1);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        environment = new PayEnvironment(server.httpUrl() + "/raven", 1, server.httpUrl() + "/raven/front", true);
        transactionData = new TransactionData("GooglePlay", "G1", "P1", "zalvovan");
        transactionData.addParam("fraudTid", "F1");
        // Default answers: regist accepts with TID as transaction id and verify accepts and names
        // token-1 to consume; a test overwrites a file to change an answer.
        answer(REGIST, "{\"resCode\":0,\"result\":0,\"transactionId\":" + TID + ",\"productId\":\"gem_100\"}");
        answer(VERIFY, "{\"resCode\":0,\"consumeList\":[{\"purchaseToken\":\"token-1\"}]}");
    }

    @After
    public void tearDown() {
        // finalize is called directly so no transaction from this test stays live into the next.
        for (PayTransaction transaction : transactions) transaction.finalize();
        server.stop();
    }

    private void answer(String path, String body) throws Exception {
        File file = new File(data.getRoot(), path);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), body.getBytes("UTF-8"));
    }

    private PayTransaction transaction() {
        PayTransaction transaction = new PayTransaction(environment);
        transactions.add(transaction);
        return transaction;
    }

    /**
     * count is the total number of results expected so far, so a test that pays again passes 2,
     * then 3, and gets the newest result.
     */
    private IAPResult pay(int count) throws Exception {
        transaction().startPayFlow(activity, transactionData, "I1", callback);
        Await.until(() -> results.size() >= count);
        return results.get(count - 1);
    }

    /**
     * Joins the values for the keys in order with spaces; a missing key shows as null, as itemId
     * does in the verify form.
     */
    private static String fields(Map<String, String> form, String... keys) {
        List<String> values = new ArrayList<String>();
        for (String key : keys) values.add(form.get(key));
        return String.join(" ", values);
    }

    @Test
    public void payFlowRegistersThenTheUnpaidStoreCancels() throws Exception {
        // Without answerPaid the flow ends cancelled after regist and before any verify.
        assertEquals(IAPResponse.PURCHASE_CANCELD.getResponse(), pay(1).getResponse());

        Map<String, String> form = server.received(REGIST).get(0).form();
        // TransactionData's arguments map to storeType, gameCode, userKey and userType, so P1 is
        // the userKey and the fourth value the userType; modeFlag is FR.
        assertEquals("GooglePlay G1 zalvovan P1 I1 FR F1",
                fields(form, "storeType", "gameCode", "userType", "userKey", "itemId", "modeFlag", "fraudTid"));
        assertEquals(0, server.received(VERIFY).size());
    }

    @Test
    public void paidPurchaseIsVerifiedThenConsumed() throws Exception {
        BillingClient.answerPaid(true);
        assertTrue(pay(1).isSuccess());

        Map<String, String> form = server.received(VERIFY).get(0).form();
        assertEquals(activity.getPackageName() + " G1 P1 F1 null", fields(form, "applicationId", "gameCode", "userKey", "fraudTid", "itemId"));
        // The purchases JSON carries the regist transaction id as developerPayload.
        assertTrue(form.get("purchases").contains("\"developerPayload\":\"" + TID + "\""));
    }

    @Test
    public void registOrVerifyRefusalsEndTheFlow() throws Exception {
        // Each refusal stops the flow at its step: resCode 9 at regist, result 1 in an otherwise
        // accepted regist, and resCode 4 at verify after a paid purchase.
        answer(REGIST, "{\"resCode\":9}");
        assertEquals(IAPResponse.BILL_REGIST_ERROR.getResponse(), pay(1).getResponse());
        answer(REGIST, "{\"resCode\":0,\"result\":1}");
        assertEquals(IAPResponse.BILL_SERVER_ERROR.getResponse(), pay(2).getResponse());
        answer(REGIST, "{\"resCode\":0,\"result\":0,\"transactionId\":" + TID + "}");
        answer(VERIFY, "{\"resCode\":4}");
        BillingClient.answerPaid(true);
        assertEquals(IAPResponse.BILL_VERIFY_ERROR.getResponse(), pay(3).getResponse());
    }

    @Test
    public void remainFlowVerifiesOwnedPurchasesWithThePrefix() throws Exception {
        // One owned payload starts with 5 (TID), one with 6; the prefix '5' keeps only the first
        // for verify.
        BillingClient.addOwned(activity.getPackageName(), "gem_100", "P1", TID);
        BillingClient.addOwned(activity.getPackageName(), "gem_100", "P1", "6000000000001");
        transaction().startRemainFlow(activity, transactionData, '5', callback);
        Await.until(() -> results.size() >= 1);

        assertTrue(results.get(0).isSuccess());
        assertTrue(server.received(VERIFY).get(0).form().get("purchases").contains(TID));
    }

    @Test
    public void remainFlowWithoutMatchesAnswersTheStoreAndBlocksASecondFlow() throws Exception {
        BillingClient.addOwned(activity.getPackageName(), "gem_100", "P1", "6000000000001");
        PayTransaction first = transaction();
        PayTransaction second = transaction();
        System.runFinalization();
        first.startRemainFlow(activity, transactionData, '5', callback);
        // Both results are read without waiting, so both flows answer before returning: the first
        // finds no payload starting with 5 and succeeds without verify, the second meets the first
        // still live and gets INITIALIZE_FAIL.
        second.startRemainFlow(activity, transactionData, '0', callback);

        assertTrue(results.get(0).isSuccess());
        assertEquals(IAPResponse.INITIALIZE_FAIL.getResponse(), results.get(1).getResponse());
        assertEquals(0, server.received(VERIFY).size());
    }

    @Test
    public void payViewAnswersAVerifyErrorWithItsOwnCodeAndClosesOnBack() throws Exception {
        answer(VERIFY, "{\"resCode\":4}");
        BillingClient.answerPaid(true);
        PayView.startSelfPay(activity, environment, transactionData, '0', callback);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        ActivityController<PayView> controller = Robolectric.buildActivity(PayView.class, intent).setup();
        WvHelper helper = ReflectionHelpers.getField(controller.get(), "mHelper");
        ((PayView.PaymentBridge) shadowOf(helper).getJavascriptInterface("IAP")).requestPay("I1", "F9");
        Await.until(() -> shadowOf(helper).getLastEvaluatedJavascript() != null);

        // The verify refusal goes only to the page, as SDK.PF_01 with the page's fraud id; the
        // caller hears only the cancel that back causes.
        assertEquals("responsePay('SDK.PF_01','F9')", shadowOf(helper).getLastEvaluatedJavascript());
        controller.get().onBackPressed();
        assertEquals(IAPResponse.PURCHASE_CANCELD.getResponse(), results.get(0).getResponse());
        controller.destroy();
    }

    @Test
    public void zoneChoosesTheProxyHost() {
        assertEquals("real", IAP.getZone());
        assertEquals("https://gateway.example/v1/regist", new PayEnvironment.Builder().build().getProxyRegistUrl());
        IAP.setSkuZone("dev");
        try {
            assertEquals(PayEnvironment.EnvType.Dev, PayEnvironment.getZoneType());
            assertEquals("https://dev-gateway.example/v1/verify", new PayEnvironment.Builder().setProxyVersion(1).build().getProxyVerifyUrl());
        } finally {
            IAP.setSkuZone("real");
        }
    }
}
