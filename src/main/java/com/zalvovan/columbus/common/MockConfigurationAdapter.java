/*
 * Supplies fixed configuration values so the library can run without the platform SDK: debug mode
 * on, a null region and the "dev" zone, which lets Environment's test-only setters take effect.
 */
package com.zalvovan.columbus.common;

// Test를 위해 Columbus 라이브러리와 연결 없이 Mock 데이터를 이용하여 동작하게 만든 Adapter
public class MockConfigurationAdapter extends Configuration {
	@Override
	public boolean isDebugMode() { return true; }

	@Override
	public String getGameCode() { return "mock_banana"; }

	@Override
	public String getDeviceKey() { return "mock_device_key"; }

	@Override
	public String getOfferServerUrl() { return "http://203.0.113.10:8888"; }

	@Override
	public String getPID() { return "columbus_pid_1"; }

	@Override
	public String getGameToken() { return "columbus_game_token"; }

	@Override
	public String getRegion() { return null; }

	@Override
	public String getLanguage() { return "KO_KR"; }

	@Override
	public String getZone() { return "dev"; }
}
