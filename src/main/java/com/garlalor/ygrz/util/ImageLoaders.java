package com.garlalor.ygrz.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads images in the background and hands them to the listener on the UI thread. A web image
 * is kept on disk as CACHE_DIR/<last segment of its URL path> and read from there next time; a
 * local file path is read directly. Failures are silent (no callback). The context may be null
 * (screens build this in field initialisers); it is used only to size the image to the screen.
 */
public class ImageLoaders {

	private static final ExecutorService POOL = Executors.newFixedThreadPool(3);

	private final Context context;
	private final ImageLoaderListener listener;
	private final Handler handler = new Handler(Looper.getMainLooper());

	public ImageLoaders(Context context, ImageLoaderListener listener) {
		this.context = context;
		this.listener = listener;
	}

	/**
	 * The disk cache folder, with a trailing '/'.
	 */
	private static String cacheDir() {
		return Environment.getExternalStorageDirectory().getAbsolutePath() + "/ImageLoader/cache/images/";
	}

	/**
	 * Loads url (http(s) address, file:// URL or local path) and calls
	 * listener.onImageLoad(view, bitmap, url) on the UI thread. Null or empty url does nothing.
	 */
	public void loadImage(final View view, final String url) {
		if (url == null || url.trim().equals("")) {
			return;
		}
		POOL.execute(new Runnable() {
			@Override
			public void run() {
				final Bitmap bmp = load(url);
				if (bmp != null && listener != null) {
					handler.post(new Runnable() {
						@Override
						public void run() {
							listener.onImageLoad(view, bmp, url);
						}
					});
				}
			}
		});
	}

	private Bitmap load(String url) {
		try {
			File file;
			if (url.startsWith("http://") || url.startsWith("https://")) {
				String path = new URL(url).getPath();
				file = new File(cacheDir() + path.substring(path.lastIndexOf('/') + 1));
				if (!file.isFile() || file.length() == 0) {
					download(url, file);
				}
			} else if (url.startsWith("file://")) {
				file = new File(url.substring("file://".length()));
			} else {
				file = new File(url);
			}
			if (!file.isFile()) {
				return null;
			}
			return BitmapUtil.decodeFileFitSize(context, file.getPath(), 0, 0);
		} catch (Exception e) {
			return null;
		} catch (OutOfMemoryError e) {
			return null;
		}
	}

	/**
	 * Downloads into a temporary file first, so a broken download never leaves a cache entry.
	 */
	private static void download(String url, File file) throws Exception {
		file.getParentFile().mkdirs();
		File tmp = new File(file.getPath() + ".part" + Thread.currentThread().getId());
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(30000);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return;
			}
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(tmp);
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
			if (!tmp.renameTo(file)) {
				tmp.delete();
			}
		} finally {
			conn.disconnect();
			tmp.delete();
		}
	}

	/**
	 * Receives each loaded image, on the UI thread.
	 */
	public static interface ImageLoaderListener {
		void onImageLoad(View v, Bitmap bmp, String url);
	}
}
