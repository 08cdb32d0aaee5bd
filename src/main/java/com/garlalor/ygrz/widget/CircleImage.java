/*
 * Paints the drawable's bitmap through a shader whose matrix scales it so its shorter side matches
 * the circle's diameter and centres it on the padded content area, then fills one anti-aliased
 * circle with that shader. Non-bitmap drawables fall back to ImageView's drawing, and an empty
 * content area or bitmap draws nothing.
 */
package com.garlalor.ygrz.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView that draws its bitmap cropped to a circle (centre-crop into the largest circle
 * that fits the view). Drawables that are not bitmaps are drawn as a plain ImageView would.
 */
public class CircleImage extends ImageView {

	/**
	 * Both are reused on every draw; each onDraw sets a new shader and new matrix values.
	 */
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Matrix matrix = new Matrix();

	public CircleImage(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Drawable d = getDrawable();
		if (!(d instanceof BitmapDrawable) || ((BitmapDrawable) d).getBitmap() == null) {
			super.onDraw(canvas);
			return;
		}
		Bitmap bmp = ((BitmapDrawable) d).getBitmap();
		int w = getWidth() - getPaddingLeft() - getPaddingRight();
		int h = getHeight() - getPaddingTop() - getPaddingBottom();
		if (w <= 0 || h <= 0 || bmp.getWidth() <= 0 || bmp.getHeight() <= 0) {
			return;
		}
		float diameter = Math.min(w, h);
		// For a 100x100 content area and a 200x100 bitmap, scale = max(0.5, 1) = 1, so the height
		// fills the circle and the width is cropped.
		float scale = Math.max(diameter / bmp.getWidth(), diameter / bmp.getHeight());
		float cx = getPaddingLeft() + w / 2f;
		float cy = getPaddingTop() + h / 2f;
		matrix.setScale(scale, scale);
		// Places the scaled bitmap's centre on (cx, cy): with cx = 50 and 200*1/2 = 100, the x
		// translation is -50.
		matrix.postTranslate(cx - bmp.getWidth() * scale / 2f, cy - bmp.getHeight() * scale / 2f);
		BitmapShader shader = new BitmapShader(bmp, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
		shader.setLocalMatrix(matrix);
		paint.setShader(shader);
		canvas.drawCircle(cx, cy, diameter / 2f, paint);
	}
}
