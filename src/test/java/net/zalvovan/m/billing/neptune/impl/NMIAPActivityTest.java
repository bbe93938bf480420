/*
 * Drives the payment activity without loading any page: tests call its purchase entry, then play
 * the page's side by calling the JavaScript bridge and the WebView's client callbacks directly.
 * Each setUp clears the activity's static context, builds a fresh activity, finds its WebView and
 * initializes with application id "app". The listener records every response code and message,
 * plus the last purchase, so tests compare the whole sequence of outcomes. A WebView shadow keeps
 * what a purchase posts so the form can be checked.
 */
package net.zalvovan.m.billing.neptune.impl;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.zalvovan.m.billing.neptune.helper.WvHelper;
import net.zalvovan.m.billing.neptune.listener.OnNMIAPListener;
import net.zalvovan.m.billing.neptune.refer.NMIAPPurchase;
import net.zalvovan.m.billing.neptune.refer.NMIAPResult.NMIAPResponse;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

/** The payment page is not loaded here: each test plays it through the bridge and the page callbacks. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = NMIAPActivityTest.PostingWebView.class)
public class NMIAPActivityTest {
    /** Keeps the form a WebView posts, which Robolectric's WebView drops. */
    @Implements(WebView.class)
    public static class PostingWebView extends ShadowWebView {
        /**
         * Last posted target and body; each post overwrites both.
         */
        String postedUrl;
        String postedForm;

        @Implementation
        protected void postUrl(String url, byte[] postData) {
            postedUrl = url;
            // The body is decoded as UTF-8 so tests can split it on '&' into key=value pairs,
            // which stay URL-encoded (Data=a%3D1).
            postedForm = new String(postData, StandardCharsets.UTF_8);
        }
    }

    /**
     * Base of the payment pages; tests append the page the activity posts to or the page that is
     * redirected to.
     */
    private static final String PAGE = "https://nmpay.zalvovan.net/Service/Payment/";

    private final List<Integer> results = new ArrayList<>();
    private final List<String> messages = new ArrayList<>();
    private NMIAPPurchase purchase;
    private final OnNMIAPListener listener = (result, purchase) -> {
        results.add(result.getResponse());
        messages.add(result.getMessage());
        this.purchase = purchase;
    };
    private NMIAPActivity activity;
    private WvHelper helper;
    private WebView webView;
    private PostingWebView page;

    @Before
    public void setUp() throws Exception {
        // The activity keeps its context in a static field: each test starts as a new process.
        Field context = NMIAPActivity.class.getDeclaredField("mContext");
        // The field is private, so it is made accessible before its static value (null receiver)
        // is reset.
        context.setAccessible(true);
        context.set(null, null);

        activity = Robolectric.buildActivity(NMIAPActivity.class).setup().get();
        // Runs whatever the activity posted to the main looper while being created, before its
        // views are looked up.
        idle();
        ViewGroup content = activity.findViewById(android.R.id.content);
        // The helper is the content frame's second child; its first child is the WebView and its
        // second the loading TextView that requestChangeLoadingMsg changes.
        helper = (WvHelper) content.getChildAt(1);
        webView = (WebView) helper.getChildAt(0);
        page = Shadow.extract(webView);
        // An empty application id is refused; the tests run under "app".
        assertFalse(activity.initializeIAP("", true));
        assertTrue(activity.initializeIAP("app", true));
        // Drops activities started during setup so each test's getNextStartedActivity sees only
        // what the test triggered.
        shadowOf(activity).clearNextStartedActivities();
    }

    @Test
    public void purchasePostsTheFormAndTakesTheSuccessPage() throws Exception {
        // The JSON's landscape flag picks the orientation and its price is posted as the price
        // field.
        activity.purchase(7, "{\"productId\":\"gem\",\"landscape\":true,\"price\":\"1200\"}", listener);

        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, activity.getRequestedOrientation());
        assertEquals(PAGE + "Main.aspx", page.postedUrl);
        List<String> form = Arrays.asList(page.postedForm.split("&"));
        // Checked as a subset, so extra form fields do not fail the test; on failure the message
        // lists the whole form.
        assertTrue(form.toString(), form.containsAll(Arrays.asList("GameTID=7", "ItemNumber=gem", "ApplicationId=app", "price=1200", "BuildVersion=35")));

        String json = "{\"transactionId\":\"7\",\"productId\":\"gem\",\"amount\":1200,\"transactionIdOnMarket\":\"m-1\",\"signature\":\"sig\",\"displaymsg\":\"Thank you\"}";
        // The client takes the redirect to Success.aspx (returns true) and turns its URL-encoded
        // JSON into the purchase: transactionId 7 matches the request, amount 1200 becomes the
        // amount, displaymsg is shown as a toast, and the WebView is destroyed.
        assertTrue(page.getWebViewClient().shouldOverrideUrlLoading(webView, PAGE + "Success.aspx?result=" + URLEncoder.encode(json, "UTF-8")));

        assertEquals(Arrays.asList(NMIAPResponse.RESPONSE_OK.getResponse()), results);
        assertEquals(7, purchase.getTransactionId());
        assertEquals("gem", purchase.getProductId());
        assertEquals(1200, purchase.getAmount(), 0);
        assertEquals("m-1", purchase.getTransactionIdOnMarket());
        assertEquals("sig", purchase.getSignature());
        assertTrue(page.wasDestroyCalled());
        assertEquals("Thank you", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void purchaseEndsInTheErrorsOfRequestAndPage() throws Exception {
        activity.purchase(7, "{\"productId\":\"gem\"}", listener);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT, activity.getRequestedOrientation());

        // A success page whose transactionId is 8, not the 7 requested, ends as EXCEPTION_OCCURE
        // instead of a purchase.
        String other = URLEncoder.encode("{\"transactionId\":8,\"productId\":\"gem\"}", "UTF-8");
        page.getWebViewClient().shouldOverrideUrlLoading(webView, PAGE + "Success.aspx?result=" + other);
        // Each following step adds one outcome: the page closing its window cancels, a load error
        // gives MARKET_ERROR, and both unparsable JSON and a transaction id of 0 give
        // PARAMETER_INVALIDATE.
        page.getWebChromeClient().onCloseWindow(webView);
        page.getWebViewClient().onReceivedError(webView, -2, "host lookup failed", PAGE + "Main.aspx");
        activity.purchase(7, "{productId", listener);
        activity.purchase(0, "{\"productId\":\"gem\"}", listener);

        assertResults(NMIAPResponse.EXCEPTION_OCCURE, NMIAPResponse.PURCHASE_CANCELD, NMIAPResponse.MARKET_ERROR,
                NMIAPResponse.PARAMETER_INVALIDATE, NMIAPResponse.PARAMETER_INVALIDATE);
        assertNull(purchase);
    }

    @Test
    public void flashbackResumesTheTransactionSavedByRequestPhoneCall() {
        // A flashback request with nothing saved for the application is refused.
        activity.purchase(0, "{\"flashback\":true}", listener);
        assertResults(NMIAPResponse.PARAMETER_INVALIDATE);

        activity.purchase(7, "{\"productId\":\"gem\"}", listener);
        // This call comes before CALL_PHONE is granted, so no dial intent is started.
        bridge().requestPhoneCall("15880000", "gem", "a=1", "30");
        idle();
        assertNull(shadowOf(activity).getNextStartedActivity());
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        // With the permission the same call dials tel: plus the number and leaves a saved
        // transaction for "app".
        bridge().requestPhoneCall("15880000", "gem", "a=1", "30");
        idle();
        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, dial.getAction());
        assertEquals("tel:15880000", dial.getDataString());
        assertTrue(NMIAPActivity.isFlashbackTransaction("app"));

        // Flashback posts the saved tid, product and data to AutoTransferPayment.aspx as exactly
        // three fields and takes the saved transaction, so none remains afterwards.
        activity.purchase(0, "{\"flashback\":true}", listener);
        assertEquals(PAGE + "AutoTransferPayment.aspx", page.postedUrl);
        List<String> form = Arrays.asList(page.postedForm.split("&"));
        assertTrue(form.toString(), form.containsAll(Arrays.asList("GameTID=7", "ItemNumber=gem", "Data=a%3D1")));
        assertEquals(3, form.size());
        assertFalse(NMIAPActivity.isFlashbackTransaction("app"));
    }

    @Test
    public void bridgeOpensTheNoticeAndClosesWithThePageResult() {
        activity.purchase(7, "{\"productId\":\"gem\",\"landscape\":true}", listener);
        // openPaymentBrowser starts the notice activity, which loads the given URL in the
        // purchase's landscape orientation.
        bridge().openPaymentBrowser("https://nmpay.zalvovan.net/notice");
        idle();
        Intent notice = shadowOf(activity).getNextStartedActivity();
        assertEquals(NMNoticeActivity.class.getName(), notice.getComponent().getClassName());
        NMNoticeActivity shown = Robolectric.buildActivity(NMNoticeActivity.class, notice).setup().get();
        WebView noticeView = (WebView) ((ViewGroup) shown.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("https://nmpay.zalvovan.net/notice", shadowOf(noticeView).getLastLoadedUrl());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, shown.getRequestedOrientation());

        // A non-numeric code "E" ends as MARKET_ERROR; a numeric code such as "9" reaches the
        // listener as it is, with its message, and the activity finishes.
        bridge().closePaymentBrowser("E", "broken");
        bridge().closePaymentBrowser("9", "declined");
        idle();
        assertEquals(Arrays.asList(NMIAPResponse.MARKET_ERROR.getResponse(), 9), results);
        assertEquals("declined", messages.get(1));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void requestPhoneNumberSendsTheFormattedNumberWhenPermitted() {
        TelephonyManager telephony = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        // Without permissions the next request sends nothing to the page.
        shadowOf(telephony).setLine1Number("+821012345678");
        bridge().requestPhoneNumber();
        idle();
        assertNull(page.getLastEvaluatedJavascript());

        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE, Manifest.permission.READ_SMS);
        bridge().requestPhoneNumber();
        idle();
        // +821012345678 comes back as 010-1234-5678 with the leading +82 replaced by 0; the
        // ten-digit 0212345678 is split 3-3-4.
        assertEquals("CallBackMobilePhoneNumber('010-1234-5678')", page.getLastEvaluatedJavascript());

        shadowOf(telephony).setLine1Number("0212345678");
        bridge().requestPhoneNumber();
        idle();
        assertEquals("CallBackMobilePhoneNumber('021-234-5678')", page.getLastEvaluatedJavascript());
    }

    @Test
    public void requestDeviceTypeSendsPhoneOrTablet() {
        bridge().requestDeviceType();
        idle();
        assertEquals("CallBackDeviceType('phone')", page.getLastEvaluatedJavascript());

        RuntimeEnvironment.setQualifiers("xlarge");
        bridge().requestDeviceType();
        idle();
        assertEquals("CallBackDeviceType('tablet')", page.getLastEvaluatedJavascript());
    }

    @Test
    public void requestSmsDeliversTheAuthCodeOfThatSender() throws Exception {
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.RECEIVE_SMS);
        // The sender is given with a dash; the broadcast later comes from the same digits without
        // it.
        bridge().requestSMS("1588-1234");
        idle();

        // A message from another number is ignored even though it holds a bracketed code.
        receiveSms("01099998888", "[Web] code [111111]");
        assertNull(page.getLastEvaluatedJavascript());
        receiveSms("15881234", "[Web] code [123456] for payment");
        // From the requested sender, the digits in the code's brackets are passed to the page, not
        // the [Web] tag.
        assertEquals("CallBackMobileSMS('123456')", page.getLastEvaluatedJavascript());
    }

    @Test
    public void requestChangeLoadingMsgChangesTheLoadingMessage() {
        bridge().requestChangeLoadingMsg("Paying");
        idle();
        assertEquals("Paying", ((TextView) helper.getChildAt(1)).getText().toString());
    }

    @Test
    public void backKeyCancelsThePurchase() {
        activity.purchase(7, "{\"productId\":\"gem\"}", listener);
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertResults(NMIAPResponse.PURCHASE_CANCELD);
    }

    private NMIAPActivity.PaymentBridge bridge() {
        // The object the activity registered on the WebView under the JavaScript name NMIAP; tests
        // call it as the page would.
        return (NMIAPActivity.PaymentBridge) page.getJavascriptInterface("NMIAP");
    }

    private void assertResults(NMIAPResponse... expected) {
        List<Integer> codes = new ArrayList<>();
        for (NMIAPResponse response : expected) {
            codes.add(response.getResponse());
        }
        assertEquals(codes, results);
    }

    private static void idle() {
        // Tests run this after bridge calls and broadcasts, before checking their effects.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Broadcasts SMS_RECEIVED with one SMS-DELIVER PDU (3GPP, UCS-2 text). */
    private void receiveSms(String sender, String text) {
        ByteArrayOutputStream pdu = new ByteArrayOutputStream();
        pdu.write(0);
        pdu.write(0x04);
        pdu.write(sender.length());
        pdu.write(0x81);
        // Digits are packed two per byte with the later digit in the high nibble, and an odd count
        // pads the last high nibble with 0xF, so 15881234 gives 0x51, 0x88, 0x21, 0x43.
        for (int i = 0; i < sender.length(); i += 2) {
            int high = i + 1 < sender.length() ? sender.charAt(i + 1) - '0' : 0xF;
            pdu.write(high << 4 | (sender.charAt(i) - '0'));
        }
        pdu.write(0);
        pdu.write(0x08);
        pdu.write(new byte[] {0x52, 0x10, 0x10, 0, 0, 0, 0}, 0, 7);
        // The text is UTF-16 big-endian and its length byte counts bytes, two per character here,
        // so the text must stay under 128 characters.
        byte[] body = text.getBytes(StandardCharsets.UTF_16BE);
        pdu.write(body.length);
        pdu.write(body, 0, body.length);

        Intent sms = new Intent("android.provider.Telephony.SMS_RECEIVED");
        sms.putExtra("pdus", new Object[] {pdu.toByteArray()});
        sms.putExtra("format", "3gpp");
        activity.getApplication().sendBroadcast(sms);
        idle();
    }
}
