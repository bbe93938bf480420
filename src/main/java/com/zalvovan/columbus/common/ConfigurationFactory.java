package com.zalvovan.columbus.common;

// 각 플랫폼 별 Configuration Adapter를 생성하기 위한 ConfigurationFactory
public abstract class ConfigurationFactory {
	/**
	 * Public entry point; subclasses supply the concrete adapter through createConfiguration.
	 */
	public Configuration create() { return createConfiguration(); }

	protected abstract Configuration createConfiguration();
}
