package com.garlalor.ygrz.net;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.garlalor.ygrz.app.AppCfg;
import com.garlalor.ygrz.model.UserBean;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Calls the API server. Each call POSTs a urlencoded form (UTF-8) on its own thread, adding the
 * signed-in user's "token" unless the caller gave one. The server answers
 * {"status":"100","result":...} on success and {"status":"code"} on failure. The handler then
 * gets, on its own thread:
 * what 0 with obj {"status":"100","result": the result as text (JSON text for an object or
 * array)}; what 1 with obj {"status": code}; what 101 with obj {"status":"101"} when there is no
 * answer or it cannot be read.
 */
public class NetFactory implements NetHttpInterface {

	public static final int CONNECT_TIMEOUT = 10000;
	public static final int READ_TIMEOUT = 20000;

	private static NetFactory factory = new NetFactory();

	public static NetFactory instance() {
		return factory;
	}

	@Override
	public void commonHttpCilent(Handler handler, Context context, String remoteMehod, List<NameValuePair> params) {
		List<NameValuePair> list = new ArrayList<NameValuePair>();
		if (params != null) {
			list.addAll(params);
		}
		post(handler, remoteMehod, list);
	}

	/**
	 * Sends the maps as one form field "data", a JSON array of objects.
	 */
	@Override
	public void commonHttpCilentForMap(Handler handler, Context context, String remoteMehod, List<Map> params) {
		JSONArray ja = new JSONArray();
		if (params != null) {
			for (Map m : params) {
				ja.put(new JSONObject(m));
			}
		}
		List<NameValuePair> list = new ArrayList<NameValuePair>();
		list.add(new BasicNameValuePair("data", ja.toString()));
		post(handler, remoteMehod, list);
	}

	@Override
	public void checkUpdateHttpCilent(Handler handler, Context context, String remoteMehod, List<NameValuePair> params) {
		commonHttpCilent(handler, context, remoteMehod, params);
	}

	private void post(final Handler handler, final String url, final List<NameValuePair> list) {
		boolean hasToken = false;
		for (NameValuePair p : list) {
			if ("token".equals(p.getName())) {
				hasToken = true;
			}
		}
		UserBean user = AppCfg._instance.getCurrentUser();
		if (!hasToken && user != null && user.getToken() != null && !user.getToken().equals("")) {
			list.add(new BasicNameValuePair("token", user.getToken()));
		}
		new Thread() {
			@Override
			public void run() {
				Message msg = Message.obtain();
				HashMap<String, String> map = new HashMap<String, String>();
				try {
					JSONObject jo = new JSONObject(request(url, list));
					String status = jo.getString("status");
					map.put("status", status);
					if (status.equals("100")) {
						Object result = jo.opt("result");
						map.put("result", result == null || result == JSONObject.NULL ? "" : result.toString());
						msg.what = 0;
					} else {
						msg.what = 1;
					}
				} catch (Exception e) {
					map.clear();
					map.put("status", "101");
					msg.what = 101;
				}
				msg.obj = map;
				if (handler != null) {
					handler.sendMessage(msg);
				}
			}
		}.start();
	}

	/**
	 * POSTs the form and returns the reply body, whatever the HTTP code.
	 */
	private static String request(String url, List<NameValuePair> list) throws Exception {
		StringBuilder sb = new StringBuilder();
		for (NameValuePair p : list) {
			if (sb.length() > 0) {
				sb.append('&');
			}
			sb.append(URLEncoder.encode(p.getName(), "UTF-8")).append('=')
					.append(URLEncoder.encode(p.getValue() == null ? "" : p.getValue(), "UTF-8"));
		}
		byte[] body = sb.toString().getBytes("UTF-8");
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setConnectTimeout(CONNECT_TIMEOUT);
			conn.setReadTimeout(READ_TIMEOUT);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			conn.setFixedLengthStreamingMode(body.length);
			OutputStream out = conn.getOutputStream();
			out.write(body);
			out.close();
			InputStream in = conn.getResponseCode() >= 400 ? conn.getErrorStream() : conn.getInputStream();
			if (in == null) {
				throw new java.io.IOException("no body");
			}
			return readAll(in);
		} finally {
			conn.disconnect();
		}
	}

	static String readAll(InputStream in) throws java.io.IOException {
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) != -1) {
				bos.write(buf, 0, n);
			}
			return new String(bos.toByteArray(), "UTF-8");
		} finally {
			in.close();
		}
	}
}
