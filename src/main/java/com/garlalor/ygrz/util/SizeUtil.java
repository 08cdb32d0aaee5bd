package com.garlalor.ygrz.util;

import android.content.Context;

/**
 * Size conversions.
 */
public class SizeUtil {

	/**
	 * Converts dp to px, rounded to the nearest pixel.
	 */
	public static int dip2px(Context context, float dpValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}
}
