/*
 * Stand-in for the umeng SDK, which is not available here. It has only the members the app
 * calls, and does no real sign-in, sharing or update check.
 */
package com.umeng.socialize.bean;

/**
 * The platforms the app shares to or signs in with.
 */
public enum SHARE_MEDIA {
	WEIXIN, WEIXIN_CIRCLE, QQ, QZONE, SINA
}
