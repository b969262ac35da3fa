/*
 * Appends dir directly to the external storage root, creates the directories when they are absent
 * and returns that same string.
 */
package cn.daltator.android.utils;

import java.io.File;

public class FileUtils {

	/**
	 * SD 卡下的目录（不存在时逐级创建），返回其绝对路径
	 */
	public static String getDirAbsolutPath(String dir) {
		String path = StorageHelper.getSDCardPath() + dir;
		File file = new File(path);
		if (!file.exists()) {
			file.mkdirs();
		}
		return path;
	}
}
