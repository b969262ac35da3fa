/*
 * matches needs the whole string to fit: 11 digits, "1" then 3-9.
 */
package cn.daltator.android.utils;

public class ValidateUtils {

	/**
	 * 是否为手机号：11 位，以 13-19 开头
	 */
	public static boolean isMobileNO(String mobiles) {
		return mobiles != null && mobiles.matches("1[3-9]\\d{9}");
	}
}
