/*
 * Holds process-wide static settings for offer package timing, the default language and a
 * limit-ignore flag, plus a test log channel. Each timing and language setter stores its value
 * only while the field is still null, so the first caller wins and later calls are ignored.
 * Getters fall back to the DEFAULT_ constants when nothing is stored, except the change period,
 * which has no default. The test-only entry points return early when the configuration's zone is
 * "real", and they read that zone through the ColumbusManager singleton, so calling them creates
 * that singleton.
 */
package com.zalvovan.columbus.common;

import com.zalvovan.columbus.TestEnvironment;
import com.zalvovan.columbus.core.ColumbusManager;
import com.zalvovan.columbus.util.CCQueue;

// 컬럼버스가 공통적으로 참조하는 변수를 보관하는 Class
public class Environment {
	private static final String 	DEFAULT_LANGUAGE = "EN_US";
	private static final long 		DEFAULT_OFFER_PACKAGE_KEEP_TIME = 3600L;
	private static final long 		DEFAULT_OFFER_PACKAGE_SHOW_PERIOD =  360000L;
	private static final long 		DEFAULT_FIRST_OFFER_PACKAGE_SHOW_PERIOD = 604800L;

	/**
	 * Created lazily by saveLogQueue with capacity 100; it stays null until testLog runs with a
	 * handler set, and report sends nothing while it is null.
	 */
	private static CCQueue<String> logQueue 	= null;
	private static Long offerPackageKeepTime 	= null;
	private static Long offerPackageChangePeriod 	= null;
	private static Long offerPackageShowPeriod 		= null;
	private static Long firstOfferPackageShowPeriod = null;
	private static String defaultLanguage	 	= null;
	private static boolean isIgnoreLimit 		= false;
	private static TestEnvironment.TestLogHandler testLogHandler = null;

	public static void setTestLogHandler(TestEnvironment.TestLogHandler handler) {
		if (isRealZone() == true)
			return;

		testLogHandler = handler;
	}

	/**
	 * The line is forwarded and queued only when a handler has been set; without one the call does
	 * nothing and no log history builds up.
	 */
	public static void testLog(String logData) {
		if (testLogHandler != null) {
			testLogHandler.onReceived(logData);
			saveLogQueue(logData);
		}
	}
	
	private static void saveLogQueue(String data) {
		if (logQueue == null)
			logQueue = new CCQueue<String>(100);
		
		logQueue.enqueue(data);
	}
	
	/**
	 * Sends the queued test log history, with the given sender, organization and description,
	 * through ColumbusManager; skipped in the real zone or before anything was queued.
	 */
	public static void report(String sender, String organization, String description) {
		if (isRealZone() == true)
			return;
		
		if (logQueue != null)
			ColumbusManager.getInstance().report(sender, organization, description, logQueue);
	}
	
	// default OfferPackage 유지시간
	public static void setTestOfferPackageKeepTime(long time) {
		if (isRealZone() == true)
			return;

		// Write-once: the first value set through this method or setOfferPackageKeepTime is kept,
		// e.g. calling with 10 and then 20 leaves 10.
		if (offerPackageKeepTime == null)
			offerPackageKeepTime = time;
	}
	
	// default OfferPackage 변경 주기
	public static void setTestOfferPackageChangePeriod(long time) {
		if (isRealZone() == true)
			return;
		
		if (offerPackageChangePeriod == null)
			offerPackageChangePeriod = time;
	}
	
	// 유지되던 OfferPackage를 보여주는 주기
	public static void setTestOfferPackageShowPeriod(long time) {
		if (isRealZone() == true)
			return;
		
		if (offerPackageShowPeriod == null)
			offerPackageShowPeriod = time;
	}
	
	// 최초(계정당 1회) OfferPackage를 보여주는 주기
	public static void setTestFirstOfferPackageShowPeriod(long time) {
		if (isRealZone() == true)
			return;
		
		if (firstOfferPackageShowPeriod == null)
			firstOfferPackageShowPeriod = time;
	}

	public static void setTestDefaultLanguage(String language) {
		if (isRealZone() == true)
			return;
		
		if (defaultLanguage == null)
			defaultLanguage = language;
	}

	// status 변화를 무시하여 현재 적용되는 OfferPackage를 변화시키지 않음
	public static void ignoreLimit(boolean ignoreLimit) {
		if (isRealZone() == true)
			return;
		
		isIgnoreLimit = ignoreLimit;
	}
	
	/**
	 * Shares the write-once field with the test setter but skips the zone check, so it also
	 * applies in the real zone.
	 */
	public static void setOfferPackageKeepTime(long time) {
		if (offerPackageKeepTime == null)
			offerPackageKeepTime = time;
	}
	
	public static void setOfferPackageShowPeriod(long time) {
		if (offerPackageShowPeriod == null)
			offerPackageShowPeriod = time;
	}
	
	public static void setFirstOfferPackageShowPeriod(long time) {
		if (firstOfferPackageShowPeriod == null)
			firstOfferPackageShowPeriod = time;
	}
	
	public static void setDefaultLanguage(String language) {
		if (defaultLanguage == null)
			defaultLanguage = language;
	}
	
	public static Long getOfferPackageKeepTime() { return (offerPackageKeepTime == null) ? DEFAULT_OFFER_PACKAGE_KEEP_TIME : offerPackageKeepTime; }
	/**
	 * Returns null unless setTestOfferPackageChangePeriod has stored a value, so callers must
	 * handle null.
	 */
	public static Long getOfferPackageChangePeriod() { return offerPackageChangePeriod; }
	public static Long getOfferPackageShowPeriod() { return (offerPackageShowPeriod == null) ? DEFAULT_OFFER_PACKAGE_SHOW_PERIOD : offerPackageShowPeriod; }
	public static Long getFirstOfferPackageShowPeriod() { return (firstOfferPackageShowPeriod == null) ? DEFAULT_FIRST_OFFER_PACKAGE_SHOW_PERIOD : firstOfferPackageShowPeriod; }
	public static String getDefaultLanguage() { return (defaultLanguage == null) ? DEFAULT_LANGUAGE : defaultLanguage; }
	public static boolean isIgnoreLimit() { return isIgnoreLimit; }

	/**
	 * True only for the exact, case-sensitive zone "real"; a null zone counts as not real, so the
	 * test setters then apply.
	 */
	private static boolean isRealZone() {
		boolean isRealZone = false;
		ColumbusManager manager = ColumbusManager.getInstance();
		Configuration config = manager.getConfiguration();
		String zone = config.getZone();
		if (zone != null && zone.equals("real"))
			isRealZone = true;

		return isRealZone;
	}
}
