/*
 * Stand-in for the umeng SDK, which is not available here. It has only the members the app
 * calls, and does no real sign-in, sharing or update check.
 */
package com.umeng.socialize.media;

/**
 * Share content for QZone.
 */
public class QZoneShareContent extends BaseShareContent {
}
