/*
 * Formats the current time with fixed patterns, compares millisecond timestamps by whole days,
 * throttles repeated clicks through one shared static timestamp, and turns a coded birthday string
 * into Chinese text.
 */
package cn.daltator.android.utils.DateUtils;

import cn.daltator.android.utils.brithUtil.Lunar;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtil {

	/**
	 * 获取当前日期
	 */
	public static final String DATE_KEY_STR = "yyMMddHHmmss";

	/**
	 * 如yyyyMM
	 */
	public static final String DATE_JFP_STR = "yyyyMM";

	/**
	 * 如yyyy-MM-dd
	 */
	public static final String DATE_SMALL_STR = "yyyy-MM-dd";

	/**
	 * 如yyyy-MM-dd HH:mm:ss
	 */
	public static final String DATE_FULL_STR = "yyyy-MM-dd HH:mm:ss";

	/**
	 * 日期转字符串HH:mm:ss
	 */
	public static final String DATE_SHORT_STR = "HH:mm:ss";

	/**
	 * 获取系统当前时间
	 * 
	 * @return
	 */
	public static String getSystemDate2Short() {
		return getStringOfDate(DATE_SMALL_STR);
	}

	/**
	 * 获取系统当前时间
	 * 
	 * @return
	 */
	public static String getSystemDate2String() {
		return getStringOfDate(DATE_FULL_STR);
	}

	/**
	 * 返回当前时间
	 */
	public static String getTimeShort() {
		return getStringOfDate(DATE_SHORT_STR);
	}

	/**
	 * 获取系统当前时间
	 * 
	 * @return Date
	 */
	public static Date getSystemDate() {
		return getDateOfSystem(DATE_FULL_STR);
	}

	/**
	 * 获取系统当前时间
	 * 
	 * @param pattern
	 * 
	 * @return
	 */
	private static Date getDateOfSystem(String pattern) {
		Date currentTime = new Date();
		SimpleDateFormat formatter = new SimpleDateFormat(pattern);
		String dateString = formatter.format(currentTime);
		// Formatting then parsing drops every field the pattern lacks, so with DATE_FULL_STR the
		// returned Date has its milliseconds cut to zero.
		ParsePosition pos = new ParsePosition(0);
		return formatter.parse(dateString, pos);
	}

	/**
	 * 获取系统当前时间
	 * 
	 * @param pattern
	 * 
	 * @return
	 */
	private static String getStringOfDate(String pattern) {
		Date currentTime = new Date();
		SimpleDateFormat formatter = new SimpleDateFormat(pattern);
		return formatter.format(currentTime);
	}

	/**
	 * 是否是同一个day
	 */
	public static boolean isSameDate(long date1, long date2) {
		// Dividing by the day length counts days since the epoch in UTC, so two times in one local
		// day can differ when they straddle UTC midnight.
		final long oneDayMillis = 86400000;
		long days1 = date1 / oneDayMillis;
		long days2 = date2 / oneDayMillis;
		return days1 == days2;
	}

	/**
	 * 日期间隔是否大于7天
	 * 
	 * @param olderDate
	 *            较早日期
	 * @return true 大于 false 小于等于
	 */
	public static boolean isGreater7Days(long olderDate) {
		long now = System.currentTimeMillis();
		long elapsed = now - olderDate; // 得到的差值是毫秒级别
		final long oneDayMillis = 86400000;
		// Integer division floors the gap to whole days, so this is true only from 8 full days on;
		// e.g. 7 days 23 hours gives 7, which is false.
		return elapsed / oneDayMillis > 7;
	}

	private static long lastClickTime;

	public static boolean isFastDoubleClick() {
		long time = System.currentTimeMillis();
		long timeD = time - lastClickTime;
		// A click within 800 ms returns true without moving lastClickTime, so the window keeps
		// counting from the last accepted click.
		if (0 < timeD && timeD < 800) {
			return true;
		}
		lastClickTime = time;
		return false;
	}

	/**
	 * 转换baby生日为中文显示
	 * 
	 * @param dateString
	 * @return
	 */
	public static String processDate2String(String dateString) {
		StringBuffer birthdayText = new StringBuffer();
		// Expects at least 9 characters: a type digit, then a 4-digit year, a 2-digit month and a
		// 2-digit day; type 1 selects the lunar wording.
		String year = dateString.substring(1, 5);
		String month = dateString.substring(5, 7);
		String day = dateString.substring(7, 9);
		String type = dateString.substring(0, 1);
		if ("1".equalsIgnoreCase(type)) {
			birthdayText.append("农历");
			birthdayText.append(year)
					.append("年")
					.append(Lunar.getChinaMonthString(Integer.parseInt(month)))
					.append(Lunar.getChinaDayString(Integer.parseInt(day)));
		} else {
			birthdayText.append("公历");
			birthdayText.append(year).append("年").append(month).append("月")
					.append(day).append("日");
		}
		return birthdayText.toString();
	}

}
