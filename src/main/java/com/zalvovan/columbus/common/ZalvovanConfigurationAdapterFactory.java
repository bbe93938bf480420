package com.zalvovan.columbus.common;

// 넷마블 SDK와 연결하기 위한 ZalvovanConfigAdapter를 만드는 Factory 클래스
public class ZalvovanConfigurationAdapterFactory extends ConfigurationFactory {
	@Override
	protected Configuration createConfiguration() {
		// Located by name from ColumbusManager.createConfiguration, so the class name must stay
		// "<platform>ConfigurationAdapterFactory".
		return new ZalvovanConfigurationAdapter();
	}
}
