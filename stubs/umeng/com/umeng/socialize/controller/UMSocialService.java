/*
 * Stand-in for the umeng SDK, which is not available here. It has only the members the app
 * calls, and does no real sign-in, sharing or update check.
 */
package com.umeng.socialize.controller;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.provider.Settings;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.UMediaObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Sign-in and sharing. Listeners are called at once, on the calling thread.
 * Sign-in always succeeds with one stand-in identity per platform and device: the id is the
 * platform name and the device's ANDROID_ID. Sharing always reports success (200).
 */
public class UMSocialService {

	private SocializeConfig config = new SocializeConfig();
	private SocializeListeners.SnsPostListener snsPostListener;

	public void setShareContent(String content) {
	}

	public void setShareMedia(UMediaObject media) {
	}

	public SocializeConfig getConfig() {
		return config;
	}

	public void registerListener(SocializeListeners.SnsPostListener listener) {
		snsPostListener = listener;
	}

	/**
	 * Reports a share to the first configured platform as done (status 200).
	 */
	public void openShare(Activity activity, boolean forceLogin) {
		if (snsPostListener == null) {
			return;
		}
		SHARE_MEDIA platform = config.getPlatforms().isEmpty() ? SHARE_MEDIA.WEIXIN : config.getPlatforms().get(0);
		snsPostListener.onStart();
		snsPostListener.onComplete(platform, 200, new SocializeEntity());
	}

	/**
	 * Authorises at once: onStart, then onComplete with a bundle holding "uid".
	 */
	public void doOauthVerify(Context context, SHARE_MEDIA platform, SocializeListeners.UMAuthListener listener) {
		listener.onStart(platform);
		Bundle value = new Bundle();
		value.putString("uid", standInId(context, platform));
		listener.onComplete(value, platform);
	}

	/**
	 * Answers onStart, then onComplete(200, info) with the keys of the platform:
	 * WeChat openid, nickname, headimgurl; QQ openid, screen_name, profile_image_url;
	 * Sina uid, screen_name, profile_image_url.
	 */
	public void getPlatformInfo(Context context, SHARE_MEDIA platform, SocializeListeners.UMDataListener listener) {
		listener.onStart();
		String id = standInId(context, platform);
		String nick = platform.name().toLowerCase() + "_" + id.substring(id.length() - 4);
		Map<String, Object> info = new HashMap<String, Object>();
		if (platform == SHARE_MEDIA.WEIXIN || platform == SHARE_MEDIA.WEIXIN_CIRCLE) {
			info.put("openid", id);
			info.put("nickname", nick);
			info.put("headimgurl", "");
		} else if (platform == SHARE_MEDIA.SINA) {
			info.put("uid", id);
			info.put("screen_name", nick);
			info.put("profile_image_url", "");
		} else {
			info.put("openid", id);
			info.put("screen_name", nick);
			info.put("profile_image_url", "");
		}
		listener.onComplete(200, info);
	}

	private static String standInId(Context context, SHARE_MEDIA platform) {
		String androidId = null;
		try {
			androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		} catch (Exception e) {
		}
		if (androidId == null || androidId.equals("")) {
			androidId = "0000000000000000";
		}
		return platform.name().toLowerCase() + "_" + androidId;
	}
}
