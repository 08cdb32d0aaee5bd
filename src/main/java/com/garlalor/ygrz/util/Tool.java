package com.garlalor.ygrz.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Preparing photos for upload.
 */
public class Tool {

	/** Longest side of a photo kept for upload. */
	private static final int MAX_SIDE = 1280;
	/** Size a compressed photo aims at. */
	private static final int MAX_BYTES = 200 * 1024;

	/**
	 * After a camera shot: turns the photo upright by its EXIF orientation and shrinks it to at
	 * most MAX_SIDE pixels, written back as JPEG in place.
	 */
	public static void changeImageBitmap(String path) throws IOException {
		int degrees = 0;
		int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION,
				ExifInterface.ORIENTATION_NORMAL);
		if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
			degrees = 90;
		} else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
			degrees = 180;
		} else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
			degrees = 270;
		}
		Bitmap bmp = decodeMax(path);
		if (bmp == null) {
			throw new IOException("not an image: " + path);
		}
		if (degrees != 0) {
			Matrix m = new Matrix();
			m.postRotate(degrees);
			bmp = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), m, true);
		}
		write(new File(path), bmp, 90);
	}

	/**
	 * Recompresses the photo in place as JPEG, at most MAX_SIDE pixels a side, lowering the
	 * quality until it is under MAX_BYTES (or the quality reaches 30).
	 */
	public static void compressImage(File file) throws IOException {
		Bitmap bmp = decodeMax(file.getPath());
		if (bmp == null) {
			throw new IOException("not an image: " + file);
		}
		int quality = 90;
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		bmp.compress(Bitmap.CompressFormat.JPEG, quality, bos);
		while (bos.size() > MAX_BYTES && quality > 30) {
			quality -= 10;
			bos.reset();
			bmp.compress(Bitmap.CompressFormat.JPEG, quality, bos);
		}
		FileOutputStream out = new FileOutputStream(file);
		try {
			bos.writeTo(out);
		} finally {
			out.close();
		}
	}

	private static Bitmap decodeMax(String path) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		int size = 1;
		while (Math.max(opts.outWidth, opts.outHeight) / size > MAX_SIDE) {
			size *= 2;
		}
		opts.inSampleSize = size;
		opts.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, opts);
	}

	private static void write(File file, Bitmap bmp, int quality) throws IOException {
		FileOutputStream out = new FileOutputStream(file);
		try {
			bmp.compress(Bitmap.CompressFormat.JPEG, quality, out);
		} finally {
			out.close();
		}
	}
}
