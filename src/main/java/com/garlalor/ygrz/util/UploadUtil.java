package com.garlalor.ygrz.util;

import com.garlalor.ygrz.app.AppCfg;
import com.garlalor.ygrz.model.UserBean;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Uploads files with a multipart/form-data POST on a background thread. Text parts are the
 * params plus the signed-in user's "token" (unless params has one); each file is a part named by
 * its key, with the file's own name. The listener set before the call gets, on that thread,
 * initUpload(total bytes), onUploadProcess(bytes sent so far) and at last
 * onUploadDone(HTTP code, reply body). When the server cannot be reached it gets
 * onUploadDone(-1, {"status":"101"}), so the screen can close its progress dialog and say so.
 * Files that do not exist are left out.
 */
public class UploadUtil {

	private static UploadUtil uploadUtil;
	private static final String BOUNDARY = "----ygrzFormBoundary7MA4YWxkTrZu0gW";
	private static final String LINE_END = "\r\n";

	private OnUploadProcessListener onUploadProcessListener;

	private UploadUtil() {
	}

	public static synchronized UploadUtil getInstance() {
		if (uploadUtil == null) {
			uploadUtil = new UploadUtil();
		}
		return uploadUtil;
	}

	public void setOnUploadProcessListener(OnUploadProcessListener listener) {
		this.onUploadProcessListener = listener;
	}

	/**
	 * Uploads one file as part fileKey.
	 */
	public void uploadFile(File file, String fileKey, String url, Map<String, String> params) {
		Map<String, File> files = new HashMap<String, File>();
		files.put(fileKey, file);
		uploadFiles(files, url, params);
	}

	/**
	 * Uploads every file of the map, each as a part named by its key.
	 */
	public void uploadFiles(Map<String, ?> files, final String url, Map<String, String> params) {
		final Map<String, String> text = new HashMap<String, String>();
		if (params != null) {
			text.putAll(params);
		}
		UserBean user = AppCfg._instance.getCurrentUser();
		if (!text.containsKey("token") && user != null && !user.getToken().equals("")) {
			text.put("token", user.getToken());
		}
		final Map<String, File> parts = new HashMap<String, File>();
		if (files != null) {
			for (Map.Entry<String, ?> e : files.entrySet()) {
				Object f = e.getValue();
				if (f instanceof File && ((File) f).isFile()) {
					parts.put(e.getKey(), (File) f);
				}
			}
		}
		final OnUploadProcessListener listener = onUploadProcessListener;
		new Thread() {
			@Override
			public void run() {
				int code = -1;
				String body;
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
					try {
						code = send(conn, text, parts, listener);
						InputStream in = code >= 400 ? conn.getErrorStream() : conn.getInputStream();
						body = in == null ? "" : readAll(in);
					} finally {
						conn.disconnect();
					}
				} catch (Exception e) {
					code = -1;
					body = "{\"status\":\"101\"}";
				}
				if (listener != null) {
					listener.onUploadDone(code, body);
				}
			}
		}.start();
	}

	private static int send(HttpURLConnection conn, Map<String, String> text, Map<String, File> files,
			OnUploadProcessListener listener) throws Exception {
		ByteArrayOutputStream head = new ByteArrayOutputStream();
		for (Map.Entry<String, String> e : text.entrySet()) {
			StringBuilder sb = new StringBuilder();
			sb.append("--").append(BOUNDARY).append(LINE_END);
			sb.append("Content-Disposition: form-data; name=\"").append(e.getKey()).append("\"").append(LINE_END);
			sb.append("Content-Type: text/plain; charset=UTF-8").append(LINE_END).append(LINE_END);
			sb.append(e.getValue() == null ? "" : e.getValue()).append(LINE_END);
			head.write(sb.toString().getBytes("UTF-8"));
		}
		List<byte[]> fileHeads = new ArrayList<byte[]>();
		List<File> fileList = new ArrayList<File>();
		long total = head.size();
		for (Map.Entry<String, File> e : files.entrySet()) {
			StringBuilder sb = new StringBuilder();
			sb.append("--").append(BOUNDARY).append(LINE_END);
			sb.append("Content-Disposition: form-data; name=\"").append(e.getKey())
					.append("\"; filename=\"").append(e.getValue().getName()).append("\"").append(LINE_END);
			sb.append("Content-Type: application/octet-stream").append(LINE_END).append(LINE_END);
			byte[] b = sb.toString().getBytes("UTF-8");
			fileHeads.add(b);
			fileList.add(e.getValue());
			total += b.length + e.getValue().length() + LINE_END.length();
		}
		byte[] end = ("--" + BOUNDARY + "--" + LINE_END).getBytes("UTF-8");
		total += end.length;

		conn.setConnectTimeout(10000);
		conn.setReadTimeout(60000);
		conn.setRequestMethod("POST");
		conn.setDoOutput(true);
		conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
		conn.setFixedLengthStreamingMode(total);
		if (listener != null) {
			listener.initUpload((int) total);
		}
		OutputStream out = conn.getOutputStream();
		long sent = 0;
		out.write(head.toByteArray());
		sent += head.size();
		byte[] buf = new byte[8192];
		for (int i = 0; i < fileList.size(); i++) {
			out.write(fileHeads.get(i));
			sent += fileHeads.get(i).length;
			InputStream in = new FileInputStream(fileList.get(i));
			try {
				int n;
				while ((n = in.read(buf)) != -1) {
					out.write(buf, 0, n);
					sent += n;
					if (listener != null) {
						listener.onUploadProcess((int) sent);
					}
				}
			} finally {
				in.close();
			}
			out.write(LINE_END.getBytes("UTF-8"));
			sent += LINE_END.length();
		}
		out.write(end);
		sent += end.length;
		out.close();
		if (listener != null) {
			listener.onUploadProcess((int) sent);
		}
		return conn.getResponseCode();
	}

	private static String readAll(InputStream in) throws Exception {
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

	/**
	 * Progress of an upload.
	 */
	public interface OnUploadProcessListener {
		/** The upload ended: the HTTP code (-1 without an answer) and the reply body. */
		void onUploadDone(int responseCode, String message);

		/** Bytes sent so far. */
		void onUploadProcess(int uploadSize);

		/** Bytes to send in all. */
		void initUpload(int fileSize);
	}
}
