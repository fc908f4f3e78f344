/*
 * Provides static bitmap helpers that draw with Canvas. Rounded corners come from painting an
 * opaque rounded rectangle into a new ARGB_8888 bitmap and then drawing the source with SRC_IN.
 * That keeps source pixels only where the mask was painted and leaves the corners transparent.
 * Drawables are first drawn at their intrinsic size and then scaled with filtering by
 * createScaledBitmap.
 */
package com.easemob.lennon.tool.view;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

/**
 * 图片处理工具
 */
public class ImageTools {

	/**
	 * 圆角图片
	 */
	public static Bitmap getRoundedCornerBitmap(Bitmap bitmap, float roundPx) {
		if (bitmap == null) {
			return null;
		}
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		canvas.drawRoundRect(new RectF(rect), roundPx, roundPx, paint);
		// Must be set after the mask is drawn: if it were set before, the rounded rectangle itself
		// would be clipped by the still-empty bitmap and nothing would appear.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);
		return output;
	}

	/**
	 * 缩放图片到指定宽高
	 */
	public static Bitmap zoomBitmap(Bitmap bitmap, int width, int height) {
		return Bitmap.createScaledBitmap(bitmap, width, height, true);
	}

	/**
	 * Drawable 缩放为指定宽高的 Bitmap
	 */
	public static Bitmap zoomDrawable(Drawable drawable, int w, int h) {
		return zoomBitmap(drawableToBitmap(drawable), w, h);
	}

	/**
	 * Drawable 转 Bitmap
	 */
	public static Bitmap drawableToBitmap(Drawable drawable) {
		// Drawables with no intrinsic size, such as a ColorDrawable, report -1. Clamping to 1
		// keeps createBitmap from rejecting the size and gives them a 1×1 bitmap.
		int w = Math.max(drawable.getIntrinsicWidth(), 1);
		int h = Math.max(drawable.getIntrinsicHeight(), 1);
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, w, h);
		drawable.draw(canvas);
		return bitmap;
	}
}
