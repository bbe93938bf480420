/*
 * Checks how FraudProxy opens PayView for the fraud flow and how the page, through the IAP bridge,
 * ends it. Launching validates the transaction data, starts PayView with remain mode '5', the
 * serialized data and a non-closable environment, and logs under the IAP tag. The view loads the
 * refund front page with game, user, store, OS, language and orientation as query parameters. A
 * load error reaches the listener at once, while a pay only answers the page and the caller hears
 * back on closeView.
 */
package net.zalvovan.m.billing.raven.pay.proxy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebViewClient;

import com.android.billingclient.api.BillingClient;

import java.util.ArrayList;
import java.util.List;

import net.zalvovan.m.billing.raven.Await;
import net.zalvovan.m.billing.raven.helper.WvHelper;
import net.zalvovan.m.billing.raven.listener.OnFraudListener;
import net.zalvovan.m.billing.raven.pay.PayEnvironment;
import net.zalvovan.m.billing.raven.pay.PayView;
import net.zalvovan.m.billing.raven.refer.IAPResult;
import net.zalvovan.m.billing.raven.refer.IAPResult.IAPResponse;
import net.zalvovan.m.billing.raven.refer.TransactionData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class FraudProxyTest {
    private Activity activity;
    private final List<IAPResult> results = new ArrayList<IAPResult>();
    private final OnFraudListener listener = new OnFraudListener() {
        @Override
        public void onFraud(IAPResult result) {
            results.add(result);
        }
    };

    @Before
    public void setUp() {
        System.gc();
        System.runFinalization();
        BillingClient.reset();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private Intent launch() {
        FraudProxy.newInstance().launchFraudView(activity, new TransactionData("GooglePlay", "G1", "P1", "zalvovan"), listener);
        // The proxy starts PayView from the given activity, so the intent is taken from the
        // activity's shadow.
        return shadowOf(activity).getNextStartedActivity();
    }

    private static WvHelper helper(ActivityController<PayView> controller) {
        // The view's private WebView helper; its shadow holds the loaded URL, the clients and the
        // bridge.
        return ReflectionHelpers.getField(controller.get(), "mHelper");
    }

    /** The view is not closable: only the page's closeView ends it. */
    private void close(ActivityController<PayView> controller) {
        ((PayView.PaymentBridge) shadowOf(helper(controller)).getJavascriptInterface("IAP")).closeView();
        // Runs what the bridge posted so the close takes effect before the view is destroyed.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        controller.destroy();
    }

    @Test
    public void dataMissingAFieldIsRefused() {
        // An empty platform id is enough to refuse, and nothing is started.
        FraudProxy.newInstance().launchFraudView(activity, new TransactionData("GooglePlay", "G1", "", "zalvovan"), listener);

        assertEquals(IAPResponse.PARAMETER_INVALIDATE.getResponse(), results.get(0).getResponse());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void launchOpensThePayViewOnTheFrontPageAndShowsItOnceLoaded() throws Exception {
        Intent intent = launch();
        // '0' is only the fallback if the extra were absent.
        assertEquals('5', intent.getCharExtra("remain", '0'));
        assertTrue(intent.hasExtra("id"));
        assertEquals("P1", TransactionData.getObject(intent.getStringExtra("tdata")).getPlatformId());
        assertFalse(((PayEnvironment) intent.getSerializableExtra("env")).isClosable());
        assertTrue(ShadowLog.getLogsForTag("IAP").stream().anyMatch(log -> log.msg.startsWith("AntiFraud")));

        ActivityController<PayView> controller = Robolectric.buildActivity(PayView.class, intent).setup();
        Uri page = Uri.parse(shadowOf(helper(controller)).getLastLoadedUrl());
        assertEquals("https://billing.example/refund/main", page.buildUpon().clearQuery().toString());
        // The first three values come from the transaction data; the rest are OS, language and
        // orientation codes.
        assertEquals("G1 P1 GooglePlay AOS en P", String.join(" ", page.getQueryParameter("gameCd"), page.getQueryParameter("userAccount"),
                page.getQueryParameter("storeType"), page.getQueryParameter("osCd"), page.getQueryParameter("languageCd"),
                page.getQueryParameter("orientaion")));
        assertTrue(helper(controller).getSettings().getJavaScriptEnabled());

        WebViewClient client = shadowOf(helper(controller)).getWebViewClient();
        // The helper gains a parent only once the page has finished loading.
        client.onPageFinished(helper(controller), page.toString());
        assertNotNull(helper(controller).getParent());
        // A load error is reported to the listener at once as EXCEPTION_OCCURE.
        client.onReceivedError(helper(controller), -2, "host lookup", page.toString());
        assertEquals(IAPResponse.EXCEPTION_OCCURE.getResponse(), results.get(0).getResponse());
        controller.destroy();
    }

    @Test
    public void payingFromThePageAnswersItAndCloseViewAnswersTheCaller() throws Exception {
        ActivityController<PayView> controller = Robolectric.buildActivity(PayView.class, launch()).setup();
        WvHelper helper = helper(controller);
        ((PayView.PaymentBridge) shadowOf(helper).getJavascriptInterface("IAP")).requestPay("I1", "F1");
        Await.until(() -> shadowOf(helper).getLastEvaluatedJavascript() != null);

        // the fixed proxy host cannot be had: regist fails
        assertEquals("responsePay('SDK.PF','F1')", shadowOf(helper).getLastEvaluatedJavascript());
        // Back neither finishes a non-closable view nor reports anything.
        controller.get().onBackPressed();
        assertFalse(controller.get().isFinishing());
        assertTrue(results.isEmpty());
        // Only closeView ends the flow, and the caller then gets a success result; the failed pay
        // went only to the page.
        close(controller);
        assertTrue(results.get(0).isSuccess());
    }
}
