package com.garlalor.ygrz;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.garlalor.ygrz.app.AppCfg;
import com.garlalor.ygrz.app.Config;
import com.garlalor.ygrz.model.UserBean;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

/**
 * Helpers for the Robolectric tests: the stand-in server, the main looper and a fresh signed-in
 * user.
 */
public class TestSupport {

	public static final String BASE = "http://127.0.0.1:8765";
	public static final String PASSWORD = "123456";

	/** Phones 139 + 8 digits, counting up from a start taken from the clock. */
	private static final AtomicLong PHONES = new AtomicLong(System.currentTimeMillis() % 90000000L);

	/**
	 * Starts the stand-in server, reads the app's config and starts a signed-out session.
	 */
	public static void start() {
		server.StubServer.start();
		Application app = RuntimeEnvironment.getApplication();
		try {
			Config.init(app);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		AppCfg._instance = new AppCfg();
		AppCfg._instance.getParameters(app);
	}

	/**
	 * Runs what is queued on the main looper.
	 */
	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Idles the main looper until cond holds; fails after about 10 s.
	 */
	public static void waitFor(BooleanSupplier cond) {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			idle();
			if (cond.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("condition not met within 10 s");
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/**
	 * The last SMS code the server sent to phone.
	 */
	public static String code(String phone) {
		return request("GET", "/stub/code?phone=" + enc(phone), null).trim();
	}

	/**
	 * Sets the balance of user uid.
	 */
	public static void setBalance(String uid, String money) {
		request("GET", "/stub/balance?uid=" + enc(uid) + "&money=" + enc(money), null);
	}

	/**
	 * A new, unused mobile number.
	 */
	public static String newPhone() {
		return "139" + String.format("%08d", PHONES.incrementAndGet() % 100000000L);
	}

	/**
	 * Registers a fresh phone of user type type ("1" project owner, "2" agent, "3" investor) as
	 * the app does (enrol_checkUser, the SMS code, user_register), signs in with login_user and
	 * makes the user AppCfg's current user. The password is PASSWORD.
	 */
	public static UserBean registerAndLogin(String type) {
		String phone = newPhone();
		envelope(http("/api/enrol_checkUser", "username", phone));
		envelope(http("/api/user_register", "type", type, "username", phone, "codeidentity", code(phone),
				"password", PASSWORD));
		JSONObject jo = envelope(http("/api/login_user", "username", phone, "password", PASSWORD, "identify", ""));
		try {
			Object result = jo.get("result");
			JSONObject u = result instanceof JSONObject ? (JSONObject) result
					: new JSONObject(URLDecoder.decode(result.toString(), "utf-8"));
			UserBean user = new UserBean();
			user.init(u);
			AppCfg._instance.setCurrentUser(user);
			return user;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * POSTs the form (name, value, name, value, ...) to the server and returns the body.
	 */
	public static String http(String path, String... params) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i + 1 < params.length; i += 2) {
			if (sb.length() > 0) {
				sb.append('&');
			}
			sb.append(enc(params[i])).append('=').append(enc(params[i + 1]));
		}
		return request("POST", path, sb.toString());
	}

	private static JSONObject envelope(String body) {
		try {
			JSONObject jo = new JSONObject(body);
			if (!"100".equals(jo.optString("status"))) {
				throw new AssertionError("server answered " + body);
			}
			return jo;
		} catch (org.json.JSONException e) {
			throw new AssertionError("not an envelope: " + body);
		}
	}

	private static String request(String method, String path, String form) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(BASE + path).openConnection();
			try {
				conn.setConnectTimeout(10000);
				conn.setReadTimeout(20000);
				conn.setRequestMethod(method);
				if (form != null) {
					byte[] b = form.getBytes("UTF-8");
					conn.setDoOutput(true);
					conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
					OutputStream out = conn.getOutputStream();
					out.write(b);
					out.close();
				}
				InputStream in = conn.getResponseCode() >= 400 ? conn.getErrorStream() : conn.getInputStream();
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				if (in != null) {
					byte[] buf = new byte[4096];
					int n;
					while ((n = in.read(buf)) != -1) {
						bos.write(buf, 0, n);
					}
					in.close();
				}
				return new String(bos.toByteArray(), "UTF-8");
			} finally {
				conn.disconnect();
			}
		} catch (java.io.IOException e) {
			throw new RuntimeException(e);
		}
	}

	private static String enc(String s) {
		try {
			return URLEncoder.encode(s == null ? "" : s, "UTF-8");
		} catch (java.io.UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
	}
}
