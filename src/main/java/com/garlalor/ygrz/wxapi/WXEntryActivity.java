/*
 * Declares no members, so all behavior comes unchanged from WXCallbackActivity.
 */
package com.garlalor.ygrz.wxapi;

import com.umeng.socialize.weixin.view.WXCallbackActivity;

public class WXEntryActivity extends WXCallbackActivity {

}
