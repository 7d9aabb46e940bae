/*
 * Paints the bitmap as a disc. The constructor wraps it in a clamped BitmapShader, onBoundsChange
 * rescales that shader to the bounds, and draw fills a circle with it.
 */
package com.quatatec.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

/**
 * Draws a bitmap cropped to the largest circle that fits the drawable's bounds.
 */
public class CircleBitmapDrawable extends Drawable {
	private final Bitmap bitmap;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public CircleBitmapDrawable(Bitmap bitmap) {
		this.bitmap = bitmap;
		paint.setShader(new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
	}

	@Override
	protected void onBoundsChange(Rect bounds) {
		Matrix matrix = new Matrix();
		// Each axis scales on its own, so a 200x100 bitmap in 100x100 bounds gets 0.5 by 1.0 and
		// is squashed square before the circle crops it.
		matrix.setScale((float) bounds.width() / bitmap.getWidth(), (float) bounds.height() / bitmap.getHeight());
		// The shader maps in canvas coordinates, so the bitmap must also move to the bounds'
		// corner or it would be drawn from the origin.
		matrix.postTranslate(bounds.left, bounds.top);
		paint.getShader().setLocalMatrix(matrix);
	}

	@Override
	public void draw(Canvas canvas) {
		Rect bounds = getBounds();
		canvas.drawCircle(bounds.exactCenterX(), bounds.exactCenterY(), Math.min(bounds.width(), bounds.height()) / 2f, paint);
	}

	@Override
	public int getIntrinsicWidth() {
		return bitmap.getWidth();
	}

	@Override
	public int getIntrinsicHeight() {
		return bitmap.getHeight();
	}

	@Override
	public void setAlpha(int alpha) {
		paint.setAlpha(alpha);
	}

	@Override
	public void setColorFilter(ColorFilter colorFilter) {
		paint.setColorFilter(colorFilter);
	}

	/**
	 * Translucent because the corners outside the circle are left unpainted.
	 */
	@Override
	public int getOpacity() {
		return PixelFormat.TRANSLUCENT;
	}
}
