/*
 * Stand-in for the umeng SDK, which is not available here. It has only the members the app
 * calls, and does no real sign-in, sharing or update check.
 */
package com.umeng.socialize.weixin.view;

import android.app.Activity;

/**
 * The activity WeChat returns to; a plain Activity here.
 */
public class WXCallbackActivity extends Activity {
}
