/*
 * Stand-in for the umeng SDK, which is not available here. It has only the members the app
 * calls, and does no real sign-in, sharing or update check.
 */
package com.umeng.socialize.media;

/**
 * Something that can be shared (an image or a platform's share content).
 */
public interface UMediaObject {
}
