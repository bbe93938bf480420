/*
 * Static helpers that write and clear WebView cookies through CookieManager while a
 * CookieSyncManager, created and started by start, keeps syncing. Each public cookie method calls
 * start first when it has not run, and calls sync after writing so changes are flushed. isStart is
 * shared static state: stop halts syncing and clears it, and the next cookie call starts syncing
 * again.
 */
package com.zalvovan.columbus.util;

import android.content.Context;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class CookieHelper {
	/**
	 * Guards against creating and starting the sync manager twice; start sets it and stop clears
	 * it.
	 */
	private static boolean isStart = false;

	public static void start(Context context) {
		if (!isStart) {
			CookieSyncManager cookieSyncManager = CookieSyncManager.createInstance(context);
			// call cookie sync manager
			cookieSyncManager.startSync();

			isStart = true;
		}
	}

	public static void stop() {
		if (isStart) {
			CookieSyncManager cookieSyncManager = CookieSyncManager.getInstance();
			cookieSyncManager.stopSync();
			isStart = false;
		}
	}

	public static void setCookie(Context context, String domain, String key, String value) {
		if (!isStart) {
			CookieHelper.start(context);
		}

		try {
			CookieManager cookieManager = CookieManager.getInstance();

			// The value is URL-encoded as UTF-8 so characters like ';' or '=' in it cannot split
			// the cookie; the key and domain go in unencoded.
			String cookieString = String.format("%s=%s; path=/; domain=%s; sessionOnly=TRUE;", key, URLEncoder.encode(value, "UTF-8"), domain);
			cookieManager.setCookie(domain, cookieString);

		} catch (UnsupportedEncodingException e) {
			// Errors are only printed, and sync below still runs.
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		CookieSyncManager.getInstance().sync();
	}

	public static void setCookies(Context context, String domain, Map<String, String> values) {
		if (!isStart) {
			CookieHelper.start(context);
		}

		// A null map is replaced with an empty one so the language cookie is still set.
		if (values == null)
			values = new HashMap<String, String>();

		// 언어 설정 등 일부 정보들을 쿠키로 넘기기
		Locale locale = Locale.getDefault();
		// Default locale lowercased with '_' turned into '-', so ko_KR becomes "ko-kr"; it is put
		// into the caller's own map, replacing any NS_Lang there.
		String language = locale.toString().toLowerCase(locale).replace("_", "-");
		values.put("NS_Lang", language);

		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.setAcceptCookie(true);

		Set<String> keyset = values.keySet();
		for (String key : keyset) {
			String value = values.get(key);
			try {
				// A null value makes encode throw; the catch prints it and the loop goes on with
				// the next key.
				value = URLEncoder.encode(value, "UTF-8");

				String cookieString = String.format("%s=%s; path=/; domain=%s; sessionOnly=TRUE;", key, value, domain);
				cookieManager.setCookie(domain, cookieString);

				// Each key is written a second time with a fixed domain attribute, still set
				// against the same domain URL.
				cookieString = String.format("%s=%s; path=/; domain=cookie-host.example; sessionOnly=TRUE;", key, value);
				cookieManager.setCookie(domain, cookieString);

			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		CookieSyncManager.getInstance().sync();
	}

	public static void clearCookiesForDomain(Context context, String domain) {
		if (!isStart) {
			CookieHelper.start(context);
		}

		CookieManager cookieManager = CookieManager.getInstance();
		// Returns every cookie visible for the domain as "k1=v1; k2=v2", or null when there are
		// none, in which case nothing is cleared or synced.
		String cookieStringTogether = cookieManager.getCookie(domain);
		if (cookieStringTogether != null) {
			String[] cookieStrings = cookieStringTogether.split(";");
			for (String cookieString : cookieStrings) {
				String[] data = cookieString.split("=");
				if (data.length > 0) {
					// Only the name before the first '=' is needed to overwrite the cookie.
					String key = data[0].trim();
					// delete
					String deleteString = new StringBuilder().append(key).append("=;expires=Sat, 1 Jan 2000 00:00:01 UTC;").toString();
					cookieManager.setCookie(domain, deleteString);
				}
			}
			cookieManager.removeExpiredCookie();
			CookieSyncManager.getInstance().sync();
		}
	}
}
