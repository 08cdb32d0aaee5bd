/*
 * Stand-in for the umeng SDK, which is not available here. It has only the members the app
 * calls, and does no real sign-in, sharing or update check.
 */
package com.umeng.socialize.bean;

import com.umeng.socialize.sso.UMSsoHandler;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Share settings of a UMSocialService.
 */
public class SocializeConfig {

	private List<SHARE_MEDIA> platforms = new ArrayList<SHARE_MEDIA>();

	/**
	 * The platforms offered by openShare, in order.
	 */
	public void setPlatforms(SHARE_MEDIA... medias) {
		platforms = new ArrayList<SHARE_MEDIA>(Arrays.asList(medias));
	}

	public List<SHARE_MEDIA> getPlatforms() {
		return platforms;
	}

	/**
	 * Accepted and dropped: the stand-in never starts an authorisation screen.
	 */
	public void setSsoHandler(UMSsoHandler handler) {
	}

	/**
	 * Always null: no authorisation screen is ever started, so no activity result belongs to one.
	 */
	public UMSsoHandler getSsoHandler(int requestCode) {
		return null;
	}
}
