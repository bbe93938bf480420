/*
 * Robolectric tests of the phone-entry login screen, run in a Traditional Chinese (Taiwan) locale
 * against a StandInServer that serves files from a temporary folder. Each test first registers a
 * pending AuthorizationRequest with TWMSession through open and then builds EntryPhoneActivity. It
 * drives the screen's views by numeric id: greeting, number field, terms link, terms checkbox,
 * send button and country button. Server answers are written with answer before send posts the
 * number. The listener records each onLoginEnded call in ended, so tests can check that login ends
 * once and with which verification flag.
 */
package com.solnonia.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.text.InputFilter;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.view.View;
import android.view.ViewGroup;

import com.solnonia.login.constant.CountryCode;
import com.solnonia.login.constant.ErrMsg;
import com.solnonia.login.constant.IdentityType;
import com.solnonia.login.constant.RequestCode;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import standin.StandInServer;

/**
 * The zh-rTW qualifier makes the screen default to Taiwan and show Chinese text;
 * sendWithNoCountryAsksForOne overrides it with en-rUS.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh-rTW")
public class EntryPhoneActivityTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private StandInServer server;
	/**
	 * The listener asserts that it gets this same request back, and
	 * leavingUnverifiedEndsLoginUnverifiedOnce reads its verify type after login ends.
	 */
	private AuthorizationRequest request = new AuthorizationRequest();
	/**
	 * One entry per onLoginEnded call, holding its phoneVerified flag; tests check both the count
	 * and the value.
	 */
	private final List<Boolean> ended = new ArrayList<Boolean>();
	private ActivityController<EntryPhoneActivity> controller;
	private EntryPhoneActivity activity;

	@Before
	public void setUp() throws Exception {
		// Started before each test and stopped in tearDown;
		// sendShowsServerRefusalBadBodyAndConnectionError also stops it mid-test to provoke a
		// connection error.
		server = new StandInServer(folder.getRoot()).start();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private void answer(String path, String body) throws Exception {
		// Answers live under "login/", matching the /login/... paths the tests later read back
		// through server.received.
		File file = new File(folder.getRoot(), "login/" + path);
		// Creates any missing folders for a nested path before writing.
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), body.getBytes("UTF-8"));
	}

	/**
	 * Passing null leaves no pending request, which finishesAtOnceWithNoPendingRequest uses.
	 * setup() runs the activity through create, start and resume, so the views exist, or the
	 * finish has happened, by the time this returns.
	 */
	private void open(AuthorizationRequest pending) {
		TWMSession.openActiveSession(RuntimeEnvironment.getApplication(), false, pending, new TWMSession.LoginListener() {
			public void onLoginEnded(AuthorizationRequest r, boolean phoneVerified) {
				assertEquals(request, r);
				ended.add(phoneVerified);
			}
		});
		// The userName extra feeds the greeting text checked in view 1.
		controller = Robolectric.buildActivity(EntryPhoneActivity.class,
				new Intent().putExtra("userName", "Amy")).setup();
		activity = controller.get();
	}

	/**
	 * The return type is inferred from the assignment, or given with an explicit type witness such
	 * as this.<CheckBox>view(6).
	 */
	private <T extends View> T view(int id) {
		return activity.findViewById(id);
	}

	private void send(String number) throws Exception {
		// Clicks the checkbox only when it is unchecked, because a click toggles it and the send
		// button is enabled only while it is checked.
		if (!this.<CheckBox>view(6).isChecked())
			view(6).performClick();
		this.<EditText>view(3).setText(number);
		Button send = view(7);
		send.performClick();
		// Polls for up to 1000 × 10 ms, about 10 s, while the send button stays disabled. Idling
		// the main looper delivers results posted from the request. If the button never enables,
		// the loop stops without failing and the assertions that follow decide the test.
		for (int i = 0; i < 1000 && !send.isEnabled(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/**
	 * Reads the newest alert dialog, so a test that sends several times checks each message right
	 * after its own send.
	 */
	private String alert() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	@Test
	public void opensWithGreetingCountryPrefixAndTermsBox() {
		open(request);
		assertEquals("Amy 您好，", this.<TextView>view(1).getText().toString());
		// The country button shows the country name and its dial code on two lines.
		assertEquals("台灣\n+886", this.<Button>view(11).getText().toString());
		EditText phone = view(3);
		assertEquals("09", phone.getText().toString());
		// The first input filter is the length limit; Taiwan allows 10 digits, counting the
		// pre-filled "09".
		assertEquals(10, ((InputFilter.LengthFilter) phone.getFilters()[0]).getMax());
		Button send = view(7);
		// Send stays disabled until the terms checkbox is checked, and each further click toggles
		// it back.
		assertFalse(send.isEnabled());
		view(6).performClick();
		assertTrue(send.isEnabled());
		view(6).performClick();
		assertFalse(send.isEnabled());
	}

	@Test
	public void finishesAtOnceWithNoPendingRequest() {
		open(null);
		// With no pending request the activity finishes during setup and never inflates its
		// layout, so the number field is not found.
		assertTrue(activity.isFinishing());
		assertNull(activity.findViewById(3));
	}

	@Test
	public void countryPickSetsButtonPrefixAndLimit() {
		open(request);
		view(11).performClick();
		// Clicking the country button starts CountryCodeActivity for a result under the
		// COUNTRY_CODE request code.
		ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(CountryCodeActivity.class.getName(), started.intent.getComponent().getClassName());
		assertEquals(RequestCode.COUNTRY_CODE.getRequestCode(), started.requestCode);

		CountryCodeActivity picker = Robolectric.buildActivity(CountryCodeActivity.class, started.intent).setup().get();
		// The picker's list is taken as the second child of view 1's parent, so this depends on
		// the picker's layout order.
		ListView list = (ListView) ((android.view.ViewGroup) picker.findViewById(1).getParent()).getChildAt(1);
		// getCountryIndex is one-based (see CountryCodeTest) while list positions are zero-based,
		// hence the minus one.
		int hongKong = CountryCode.getCountryIndex("HK") - 1;
		list.performItemClick(null, hongKong, hongKong);
		assertTrue(picker.isFinishing());
		// The picker answers with the request code itself as its result code, not RESULT_OK, and
		// that value is passed straight back.
		assertEquals(RequestCode.COUNTRY_CODE.getRequestCode(), shadowOf(picker).getResultCode());

		// Delivers the picker's result intent to the entry activity's onActivityResult.
		shadowOf(activity).receiveResult(started.intent, shadowOf(picker).getResultCode(),
				shadowOf(picker).getResultIntent());
		assertEquals("香港\n+852", this.<Button>view(11).getText().toString());
		EditText phone = view(3);
		// Hong Kong has no prefix, so the field is cleared instead of showing "09", and its limit
		// drops to 8.
		assertEquals("", phone.getText().toString());
		assertEquals(8, ((InputFilter.LengthFilter) phone.getFilters()[0]).getMax());
		assertTrue(view(11).isClickable());
	}

	@Test
	public void termsLinkShowsServicePage() {
		open(request);
		view(5).performClick();
		// Idling lets the dialog the link opens become visible before it is looked up.
		shadowOf(Looper.getMainLooper()).idle();
		WebDialog dialog = (WebDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		// The WebView is the first child of the dialog's content frame.
		WebView web = (WebView) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals("http://127.0.0.1:18480/login/info/service", shadowOf(web).getLastLoadedUrl());
	}

	@Test
	public void sendPostsNumberAndOpensVerifySms() throws Exception {
		// allowKeyAuthCode in the success answer is forwarded as an extra to the verification
		// screen.
		answer("entryPhone", "{\"returnCode\":\"0000\",\"allowKeyAuthCode\":true}");
		open(request);
		send("0912345678");
		// The number goes to the server as the phoneNumber form field, exactly as typed.
		assertEquals("0912345678", server.received("/login/entryPhone").get(0).form().get("phoneNumber"));
		ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(VerifySmsActivity.class.getName(), started.intent.getComponent().getClassName());
		assertEquals(RequestCode.VERIFY_SMS.getRequestCode(), started.requestCode);
		assertEquals("0912345678", started.intent.getStringExtra("phoneNumber"));
		assertTrue(started.intent.getBooleanExtra("allowKeyAuthCode", false));
	}

	@Test
	@Config(qualifiers = "en-rUS")
	public void sendWithNoCountryAsksForOne() throws Exception {
		open(request);
		send("0912345678");
		assertEquals(ErrMsg.CHECK_COUNTRY_CODE, alert());
		assertTrue(server.received().isEmpty());
	}

	@Test
	public void sendRefusesNumberShorterThanLimit() throws Exception {
		open(request);
		// Nine digits is under Taiwan's limit of 10, so the number is refused locally and the
		// server is never asked.
		send("091234567");
		assertEquals(ErrMsg.ENTRY_CORRECT_NUMBER, alert());
		assertTrue(server.received().isEmpty());
	}

	@Test
	public void sendShowsServerRefusalBadBodyAndConnectionError() throws Exception {
		open(request);
		// Three sends in a row: a refusal code shows the server's returnDesc as it is.
		answer("entryPhone", "{\"returnCode\":\"E101\",\"returnDesc\":\"門號已綁定\"}");
		send("0912345678");
		assertEquals("門號已綁定", alert());
		// A body that is a JSON array instead of an object gives the generic RETURN_INFO_FAIL
		// message.
		answer("entryPhone", "[]");
		send("0912345678");
		assertEquals(ErrMsg.RETURN_INFO_FAIL, alert());
		server.stop();
		// With the server stopped, the alert carries the connection exception's text.
		send("0912345678");
		assertTrue(alert().contains("Connection refused"));
		// None of the three failures starts the verification screen.
		assertNull(shadowOf(activity).getNextStartedActivityForResult());
	}

	@Test
	public void verifiedSmsEndsLoginVerifiedOnce() throws Exception {
		// Both endpoints answer success, so the whole path from number to verified code can run.
		answer("entryPhone", "{\"returnCode\":\"0000\"}");
		answer("verifySms", "{\"returnCode\":\"0000\"}");
		open(request);
		send("0912345678");
		Intent verifyIntent = shadowOf(activity).getNextStartedActivityForResult().intent;
		// The verification screen is built from the very intent the entry screen started; view 2
		// takes the code and view 3 submits it.
		VerifySmsActivity verify = Robolectric.buildActivity(VerifySmsActivity.class, verifyIntent).setup().get();
		((EditText) verify.findViewById(2)).setText("123456");
		verify.findViewById(3).performClick();
		// Waits up to about 10 s for the verification screen to finish after its request.
		for (int i = 0; i < 1000 && !verify.isFinishing(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals("123456", server.received("/login/verifySms").get(0).form().get("authCode"));
		assertEquals("0912345678", server.received("/login/verifySms").get(0).form().get("phoneNumber"));
		assertEquals(Activity.RESULT_OK, shadowOf(verify).getResultCode());

		// An OK result makes the entry screen finish with RESULT_OK itself.
		shadowOf(activity).receiveResult(verifyIntent, Activity.RESULT_OK, null);
		assertTrue(activity.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		// ended is checked only after destroy. The unverified test shows the listener has not been
		// called before that point.
		controller.pause().stop().destroy();
		assertEquals(1, ended.size());
		assertTrue(ended.get(0));
		// Ending the login also clears the session's pending request.
		assertNull(TWMSession.getActiveSession().getPendingARequest());
	}

	@Test
	public void leavingUnverifiedEndsLoginUnverifiedOnce() throws Exception {
		answer("entryPhone", "{\"returnCode\":\"0000\"}");
		open(request);
		send("0912345678");
		Intent verifyIntent = shadowOf(activity).getNextStartedActivityForResult().intent;
		// A cancelled verification resets the field to the "09" prefix and does not end the login.
		shadowOf(activity).receiveResult(verifyIntent, Activity.RESULT_CANCELED, null);
		assertEquals("09", this.<EditText>view(3).getText().toString());
		assertTrue(ended.isEmpty());

		controller.pause().stop().destroy();
		// Leaving without verification sets the request's verify type to NONE and reports false
		// once.
		assertEquals(IdentityType.NONE, request.getVerifyType());
		assertEquals(1, ended.size());
		assertFalse(ended.get(0));
	}
}
