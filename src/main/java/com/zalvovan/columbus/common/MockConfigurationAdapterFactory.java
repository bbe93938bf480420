package com.zalvovan.columbus.common;

// Test를 위해 Mock 값을 가지는 ConfigurationAdapter를 만드는 Factory 클래스
public class MockConfigurationAdapterFactory extends ConfigurationFactory {
	/**
	 * Returns a new adapter on every call.
	 */
	@Override
	protected Configuration createConfiguration() {
		return new MockConfigurationAdapter();
	}
}
