// Stand-in for xUtils 2's LogUtils, written from the app's calls: android.util.Log with the tag
// customTagPrefix + the calling class's simple name.
package com.lidroid.xutils.util;

import android.util.Log;

public class LogUtils {
	public static String customTagPrefix = "";
	/** Whether d() writes anything. */
	public static boolean allowD = true;

	public static void d(String content) {
		if (allowD) {
			Log.d(tag(), String.valueOf(content));
		}
	}

	public static void e(String content) {
		Log.e(tag(), String.valueOf(content));
	}

	// [0] is tag(), [1] is d() or e(), [2] their caller.
	private static String tag() {
		String name = new Throwable().getStackTrace()[2].getClassName();
		name = name.substring(name.lastIndexOf('.') + 1);
		return customTagPrefix + name;
	}
}
