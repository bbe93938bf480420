package com.zalvovan.columbus.common;

/**
 * Platform settings the library reads through ColumbusManager; subclasses are chosen by platform
 * name at startup.
 */
public abstract class Configuration {
	public abstract boolean isDebugMode();		// 디버그 모드인가

	public abstract String getGameCode(); 		// 게임 코드 값 (game_code)
	public abstract String getDeviceKey(); 		// 디바이스 키 (device_key)
	public abstract String getOfferServerUrl();	// 오퍼 웹 서버 주소 (http 또는 https)
	public abstract String getPID();			// PID 값 (pid)
	public abstract String getGameToken();		// 게임 토큰 값 (game_token)
	public abstract String getRegion();			// 지역 정보 상세 값 (region)
	public abstract String getLanguage();		// 언어 선택 값 (static 값)
	public abstract String getZone();			// 실행 서버 정보 (static 값)
}
