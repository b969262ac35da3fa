/*
 * Reads screen width and density from the context's display metrics; px2dip divides by density and
 * rounds half up.
 */
package cn.daltator.android.utils;

import android.content.Context;

public class DisplayHelper {

	/**
	 * 屏幕宽度（像素）
	 */
	public static int getWindowWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	/**
	 * 像素转 dip
	 */
	public static int px2dip(Context context, float pxValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the cast rounds to the nearest dip: 50 px at density 1.5 gives 33.33 +
		// 0.5, cut to 33.
		return (int) (pxValue / scale + 0.5f);
	}
}
