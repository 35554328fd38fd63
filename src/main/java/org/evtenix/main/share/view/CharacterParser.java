/*
 * Converts text to pinyin character by character through one shared pinyin4j format: each
 * character with a reading becomes its first reading, and any other character is appended
 * unchanged.
 */
package org.evtenix.main.share.view;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * 汉字转拼音（pinyin4j）：汉字换成小写无声调拼音（多音字取第一个读音），其他字符不变。
 * 如 "张三abc" → "zhangsanabc"。
 */
public class CharacterParser {

	/**
	 * Created eagerly once; all callers share this instance and its format.
	 */
	private static CharacterParser instance = new CharacterParser();

	private final HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();

	private CharacterParser() {
		format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		// ü is written as v, so 绿 becomes lv.
		format.setVCharType(HanyuPinyinVCharType.WITH_V);
	}

	public static CharacterParser getInstance() {
		return instance;
	}

	public String getSelling(String chs) {
		if (chs == null) {
			return "";
		}
		StringBuilder buffer = new StringBuilder();
		for (int i = 0; i < chs.length(); i++) {
			char c = chs.charAt(i);
			String[] pinyin = null;
			try {
				pinyin = PinyinHelper.toHanyuPinyinStringArray(c, format);
			} catch (BadHanyuPinyinOutputFormatCombination e) {
				e.printStackTrace();
			}
			// A null or empty result covers non-Chinese characters and a rejected format, and both
			// keep the original character.
			if (pinyin != null && pinyin.length > 0) {
				buffer.append(pinyin[0]);
			} else {
				buffer.append(c);
			}
		}
		return buffer.toString();
	}
}
