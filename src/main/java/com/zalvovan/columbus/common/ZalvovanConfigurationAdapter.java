/*
 * Supplies configuration by querying the SDK's ConfigurationImpl and SessionImpl singletons on
 * every call, keeping no state of its own, so each getter reflects the SDK's current session.
 */
package com.zalvovan.columbus.common;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import net.zalvovan.impl.ConfigurationImpl;
import net.zalvovan.impl.SessionImpl;

// 넷마블 SDK와 연결하여 필요한 정보를 제공
public class ZalvovanConfigurationAdapter extends Configuration {
	private static final String OFFER_SERVER_URL = "http://api.offer.example";

	@Override
	public boolean isDebugMode() {
		return ConfigurationImpl.getInstance().getUseLog();
	}
	
	@Override
	public String getGameCode() {
		return ConfigurationImpl.getInstance().getGameCode();
	}

	@Override
	public String getDeviceKey() {
		return SessionImpl.getInstance().getDeviceKey();
	}

	@Override
	public String getOfferServerUrl() {
		// Uses the SDK's "columbus_offer_server_url" entry and falls back to OFFER_SERVER_URL when
		// that entry is null or has length zero.
		String url = SessionImpl.getInstance().getUrl("columbus_offer_server_url");
		if (url == null || url.length() == 0)
			url = OFFER_SERVER_URL;
		
		return url;
	}

	@Override
	public String getPID() {
		return SessionImpl.getInstance().getPlayerID();
	}

	@Override
	public String getGameToken() {
		return SessionImpl.getInstance().getGameToken();
	}

	@Override
	public String getRegion() {
		String region = null;
		
		SessionImpl session = SessionImpl.getInstance();
		try {
			// Looked up by reflection so the adapter also runs against SDK builds that lack
			// getRegion; every failure path leaves region null.
			Method method = SessionImpl.class.getDeclaredMethod("getRegion");
			region = (String)method.invoke(session);
		} catch (NoSuchMethodException e) {
			// getRegion이 없는 SDK 버전에서는 null을 반환
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
		
		return region;
	}

	@Override
	public String getLanguage() {
		return SessionImpl.getInstance().getDefaultLocale();
	}

	@Override
	public String getZone() {
		ConfigurationImpl config = ConfigurationImpl.getInstance();
		String zone = config.getZone();
		// Maps "cpdev" in any letter case, e.g. "CPDEV", to "dev"; every other zone is returned
		// unchanged.
		if (zone.equalsIgnoreCase("cpdev"))
			zone = "dev";

		return zone;
	}
}
