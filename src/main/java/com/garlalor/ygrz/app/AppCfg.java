package com.garlalor.ygrz.app;

import android.content.Context;
import android.content.SharedPreferences;

import com.garlalor.ygrz.model.UserBean;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.json.JSONObject;

/**
 * The session: the saved sign-in (name and password, or the third-party id and platform) and the
 * signed-in user. The sign-in fields are kept in the SharedPreferences "AppCfg". The user is kept
 * as the JSON object of UserBean.toJSON in Config.PATH_CACHE_CURRENT_USER (an empty file means
 * nobody is signed in), or under the preference "currentUser" when Config has not been read.
 */
public class AppCfg {

	public static AppCfg _instance = new AppCfg();

	private static final String PREFS = "AppCfg";

	/** Name and password of the last password sign-in. */
	public String userName = "";
	public String password = "";
	/** "0" none, "1" name and password, "2" third-party. */
	public String LoginType = "0";
	/** The third-party id (uid/openid). */
	public String ThirdToken = "";
	/** "1" WeChat, "2" QQ, "3" Sina, "0" none. */
	public String ThirdType = "0";

	private Context context;
	private UserBean currentUser;

	/**
	 * Reads the saved sign-in fields and keeps the context for save(). The saved user is read
	 * only when no user is held yet, so a later call does not drop a newer user held in memory.
	 */
	public void getParameters(Context ctx) {
		context = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
		SharedPreferences sp = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		userName = sp.getString("userName", "");
		password = sp.getString("password", "");
		LoginType = sp.getString("LoginType", "0");
		ThirdToken = sp.getString("ThirdToken", "");
		ThirdType = sp.getString("ThirdType", "0");
		if (currentUser == null) {
			currentUser = loadUser(sp);
		}
	}

	/**
	 * Writes the sign-in fields and the current user (or its absence).
	 */
	public void save() {
		SharedPreferences sp = null;
		if (context != null) {
			sp = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
			sp.edit().putString("userName", userName).putString("password", password)
					.putString("LoginType", LoginType).putString("ThirdToken", ThirdToken)
					.putString("ThirdType", ThirdType).commit();
		}
		String json = "";
		if (currentUser != null) {
			try {
				json = currentUser.toJSON().toString();
			} catch (Exception e) {
			}
		}
		if (Config.PATH_CACHE_CURRENT_USER != null) {
			try {
				OutputStream out = new FileOutputStream(Config.PATH_CACHE_CURRENT_USER);
				try {
					out.write(json.getBytes("UTF-8"));
				} finally {
					out.close();
				}
			} catch (IOException e) {
			}
		} else if (sp != null) {
			sp.edit().putString("currentUser", json).commit();
		}
	}

	/**
	 * The signed-in user, or null.
	 */
	public UserBean getCurrentUser() {
		return currentUser;
	}

	/**
	 * Sets the signed-in user; null signs out. save() persists it.
	 */
	public void setCurrentUser(UserBean user) {
		currentUser = user;
	}

	private UserBean loadUser(SharedPreferences sp) {
		String json = null;
		if (Config.PATH_CACHE_CURRENT_USER != null) {
			File f = new File(Config.PATH_CACHE_CURRENT_USER);
			if (f.isFile()) {
				try {
					InputStream in = new FileInputStream(f);
					try {
						byte[] buf = new byte[(int) f.length()];
						int n = 0;
						while (n < buf.length) {
							int r = in.read(buf, n, buf.length - n);
							if (r < 0) {
								break;
							}
							n += r;
						}
						json = new String(buf, 0, n, "UTF-8");
					} finally {
						in.close();
					}
				} catch (IOException e) {
				}
			}
		} else {
			json = sp.getString("currentUser", "");
		}
		if (json == null || json.trim().equals("")) {
			return null;
		}
		try {
			UserBean user = new UserBean();
			user.init(new JSONObject(json));
			return user;
		} catch (Exception e) {
			return null;
		}
	}
}
