package com.garlalor.ygrz.util;

import java.util.regex.Pattern;

/**
 * Checks of user-typed text.
 */
public class CheckTextFromat {

	private static final Pattern PHONE = Pattern.compile("^1[3-9]\\d{9}$");

	/**
	 * True for a mainland mobile number: 11 digits, starting with 13 to 19.
	 */
	public static boolean checkPhoneNumber(String phone) {
		return phone != null && PHONE.matcher(phone).matches();
	}
}
