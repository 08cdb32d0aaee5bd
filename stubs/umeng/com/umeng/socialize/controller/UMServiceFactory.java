/*
 * Stand-in for the umeng SDK, which is not available here. It has only the members the app
 * calls, and does no real sign-in, sharing or update check.
 */
package com.umeng.socialize.controller;

/**
 * Hands out the social service.
 */
public class UMServiceFactory {

	/**
	 * A new service for the given descriptor (e.g. "com.umeng.login", "com.umeng.share").
	 */
	public static UMSocialService getUMSocialService(String descriptor) {
		return new UMSocialService();
	}
}
