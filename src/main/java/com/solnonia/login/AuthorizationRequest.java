package com.solnonia.login;

import com.solnonia.login.constant.IdentityType;

/**
 * A login waiting on phone verification; the phone-login screen marks it NONE when it ends
 * unverified.
 */
public class AuthorizationRequest {
	private IdentityType verifyType;

	public IdentityType getVerifyType() {
		return verifyType;
	}

	public void setVerifyType(IdentityType verifyType) {
		this.verifyType = verifyType;
	}
}
