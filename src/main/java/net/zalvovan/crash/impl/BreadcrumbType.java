/*
 * Kinds of breadcrumb entry, each with a fixed integer code from 1 to 5 returned by getValue.
 */
package net.zalvovan.crash.impl;

enum BreadcrumbType {
	BREADCRUMB_USER_DEFINED(1),
	BREADCRUMB_HANDLED_EXCEPTION(2),
	BREADCRUMB_NETWORK_EVENT(3),
	BREADCRUMB_SYSTEM_EVENT(4),
	BREADCRUMB_CRASH(5);

	private int value;

	private BreadcrumbType(int value) {
		this.value = value;
	}

	public int getValue() {
		return this.value;
	}
}
