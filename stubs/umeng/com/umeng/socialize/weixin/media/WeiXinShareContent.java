/*
 * Stand-in for the umeng SDK, which is not available here. It has only the members the app
 * calls, and does no real sign-in, sharing or update check.
 */
package com.umeng.socialize.weixin.media;

import com.umeng.socialize.media.BaseShareContent;

/**
 * Share content for WeChat (WeiXinShareContent).
 */
public class WeiXinShareContent extends BaseShareContent {
}
