/*
 * Holds remote service name constants, here only the login name.
 */
package com.garlalor.ygrz.util;

public class RemoteServiceNameCollect {
	/**
	 * 登录
	 */
	public final static String LOGIN = "LOGIN";
}
