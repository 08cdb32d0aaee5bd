/*
 * Stand-in for the umeng SDK, which is not available here. It has only the members the app
 * calls, and does no real sign-in, sharing or update check.
 */
package com.umeng.socialize.bean;

/**
 * What a share was about; passed to SnsPostListener.onComplete.
 */
public class SocializeEntity {
}
