package com.solnonia.login.constant;

/**
 * How a pending login was verified; NONE when it ended without phone verification.
 */
public enum IdentityType {
	NONE
}
