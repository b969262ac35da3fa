/*
 * Returns the absolute path of Android's external storage directory.
 */
package cn.daltator.android.utils;

import android.os.Environment;

public class StorageHelper {

	/**
	 * SD 卡根目录，结尾不带 "/"
	 */
	public static String getSDCardPath() {
		return Environment.getExternalStorageDirectory().getAbsolutePath();
	}
}
