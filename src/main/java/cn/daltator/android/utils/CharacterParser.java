/*
 * Turns Chinese text into toneless lowercase pinyin through pinyin4j, using a single shared output
 * format set up once in the private constructor. Characters without a reading are copied
 * unchanged, so "中a" becomes "zhonga".
 */
package cn.daltator.android.utils;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * 汉字转拼音
 */
public class CharacterParser {
	/**
	 * Created eagerly when the class loads, so getInstance needs no locking and all callers share
	 * one format.
	 */
	private static CharacterParser instance = new CharacterParser();
	private HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();

	private CharacterParser() {
		format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		// ü is written as v, so the output stays within a-z.
		format.setVCharType(HanyuPinyinVCharType.WITH_V);
	}

	public static CharacterParser getInstance() {
		return instance;
	}

	/**
	 * 整句转拼音：汉字换成小写无声调拼音（多音字取第一个读音），其他字符原样保留
	 */
	public String getSelling(String chs) {
		StringBuilder sb = new StringBuilder();
		for (char c : chs.toCharArray()) {
			String[] pinyin = null;
			try {
				// pinyin4j returns null for characters it has no reading for, such as letters and
				// digits; those fall through to the else branch.
				pinyin = PinyinHelper.toHanyuPinyinStringArray(c, format);
			} catch (BadHanyuPinyinOutputFormatCombination e) {
				e.printStackTrace();
			}
			if (pinyin != null && pinyin.length > 0) {
				// Only the first reading of a character with several is used.
				sb.append(pinyin[0]);
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}
}
