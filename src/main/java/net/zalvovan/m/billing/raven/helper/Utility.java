package net.zalvovan.m.billing.raven.helper;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

import java.util.concurrent.atomic.AtomicLong;

public class Utility {
	/**
	 * Starts at the clock's milliseconds when the class loads; each id is one more than the last.
	 */
	private static final AtomicLong lastTransactionId = new AtomicLong(System.currentTimeMillis());

	/**
	 * @return the manifest's application meta-data value for key, or null if it is absent.
	 */
	public static String getMetaData(Context context, String key) {
		try {
			Bundle metaData = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
			Object value = metaData == null ? null : metaData.get(key);
			// toString keeps non-string meta-data, e.g. an integer 5 gives "5".
			return value == null ? null : value.toString();
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}

	public static boolean isEmpty(String value) {
		return value == null || value.length() == 0;
	}

	/**
	 * @return a new id, unique within the process.
	 */
	public static long generateTransactionId() {
		return lastTransactionId.incrementAndGet();
	}
}
