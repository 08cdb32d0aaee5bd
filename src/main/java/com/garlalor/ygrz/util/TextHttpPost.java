package com.garlalor.ygrz.util;

import android.content.Context;

import com.garlalor.ygrz.app.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;

/**
 * Downloads of attachments.
 */
public class TextHttpPost {

	/**
	 * Downloads url into Config.PATH_TEMP (the app's external cache, which viewers can read),
	 * under the URL's own file name, and returns the file; null on any failure. It blocks, so
	 * call it off the UI thread.
	 */
	public static File receiveFile(String url, Context context) {
		File file = null;
		try {
			File dir = downloadDir(context);
			dir.mkdirs();
			file = new File(dir, fileNameOf(url));
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			try {
				conn.setConnectTimeout(10000);
				conn.setReadTimeout(60000);
				if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
					return null;
				}
				InputStream in = conn.getInputStream();
				OutputStream out = new FileOutputStream(file);
				try {
					byte[] buf = new byte[8192];
					int n;
					while ((n = in.read(buf)) != -1) {
						out.write(buf, 0, n);
					}
				} finally {
					out.close();
					in.close();
				}
			} finally {
				conn.disconnect();
			}
			return file;
		} catch (Exception e) {
			if (file != null) {
				file.delete();
			}
			return null;
		}
	}

	private static File downloadDir(Context context) {
		if (Config.PATH_TEMP != null) {
			return new File(Config.PATH_TEMP);
		}
		File ext = context.getExternalCacheDir();
		return new File(ext != null ? ext : context.getCacheDir(), "system/temp");
	}

	/**
	 * The last path segment of the URL, decoded, without the query; "download" when empty.
	 */
	static String fileNameOf(String url) throws Exception {
		String path = new URL(url).getPath();
		String name = URLDecoder.decode(path.substring(path.lastIndexOf('/') + 1), "UTF-8");
		if (name.equals("") || name.equals(".") || name.equals("..")) {
			name = "download";
		}
		return name;
	}
}
