package com.garlalor.ygrz.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;

/**
 * Bitmap decoding.
 */
public class BitmapUtil {

	/**
	 * Decodes the file, shrunk by a power of two as long as it stays at least width x height.
	 * A width or height of 0 (a view not laid out yet) stands for the screen size.
	 */
	public static Bitmap decodeFileFitSize(Context context, String path, int width, int height) {
		if (width <= 0 || height <= 0) {
			if (context != null) {
				DisplayMetrics dm = context.getResources().getDisplayMetrics();
				width = dm.widthPixels;
				height = dm.heightPixels;
			}
		}
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		opts.inSampleSize = sampleSize(opts.outWidth, opts.outHeight, width, height);
		opts.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, opts);
	}

	/**
	 * The largest power of two that keeps w x h at least reqW x reqH.
	 */
	static int sampleSize(int w, int h, int reqW, int reqH) {
		int size = 1;
		if (reqW <= 0 || reqH <= 0) {
			return size;
		}
		while (w / (size * 2) >= reqW && h / (size * 2) >= reqH) {
			size *= 2;
		}
		return size;
	}
}
