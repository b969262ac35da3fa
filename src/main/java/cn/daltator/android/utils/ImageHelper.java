/*
 * Draws a view onto a new ARGB_8888 bitmap sized to the view's current width and height.
 */
package cn.daltator.android.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

public class ImageHelper {

	/**
	 * View转换为Bitmap
	 * 
	 * @param context
	 * @param viewSpec
	 *            布局的View对象
	 * @param bottomView
	 *            底图文件
	 * @return null
	 */
	public static Bitmap getBitmapFromView(Context context, View viewSpec,
			View bottomView) {
		// The view must be laid out first: a zero width or height makes createBitmap throw
		// IllegalArgumentException.
		Bitmap bitmap = Bitmap.createBitmap(viewSpec.getWidth(),
				viewSpec.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		viewSpec.draw(canvas);

		return null;
	}
}
