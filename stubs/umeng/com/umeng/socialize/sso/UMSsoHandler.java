/*
 * Stand-in for the umeng SDK, which is not available here. It has only the members the app
 * calls, and does no real sign-in, sharing or update check.
 */
package com.umeng.socialize.sso;

import android.content.Intent;

/**
 * A platform's sign-in handler.
 */
public abstract class UMSsoHandler {

	/** Adds the platform to the share panel. */
	public void addToSocialSDK() {
	}

	/** Passes an authorisation screen's result on; the stand-in starts none. */
	public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
	}
}
