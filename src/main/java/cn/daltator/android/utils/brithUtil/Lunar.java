/*
 * Gives lunar month and day names from fixed tables; MONTHS is indexed by month - 1 and days are
 * built from a tens prefix and a digit.
 */
package cn.daltator.android.utils.brithUtil;

/**
 * 农历月、日的中文写法
 */
public class Lunar {
	private static final String[] MONTHS = { "正月", "二月", "三月", "四月", "五月",
			"六月", "七月", "八月", "九月", "十月", "冬月", "腊月" };
	private static final String[] TENS = { "初", "十", "廿" };
	private static final String[] DIGITS = { "一", "二", "三", "四", "五", "六",
			"七", "八", "九", "十" };

	/**
	 * @param month 1-12
	 */
	public static String getChinaMonthString(int month) {
		return MONTHS[month - 1];
	}

	/**
	 * @param day 1-30，如 初一、十五、二十、廿一、三十
	 */
	public static String getChinaDayString(int day) {
		if (day == 10) {
			return "初十";
		} else if (day == 20) {
			return "二十";
		} else if (day == 30) {
			return "三十";
		}
		// 21 gives TENS[2] + DIGITS[0] = 廿一 and 15 gives 十五; 10, 20 and 30 are handled above
		// because day % 10 - 1 would be -1.
		return TENS[day / 10] + DIGITS[day % 10 - 1];
	}
}
