package com.garlalor.ygrz.util;

import android.content.Context;

/**
 * System helpers.
 */
public class SysUtils {

	/**
	 * Returns the status bar height in px, from the framework dimension "status_bar_height", or
	 * 25dp when it cannot be found.
	 */
	public static int getStatusHeight(Context context) {
		int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
		if (id > 0) {
			return context.getResources().getDimensionPixelSize(id);
		}
		return SizeUtil.dip2px(context, 25);
	}
}
