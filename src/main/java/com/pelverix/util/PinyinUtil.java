/*
 * Converts Chinese text to lowercase, toneless Hanyu pinyin with pinyin4j, in three variants.
 * toPinyin gives full syllables for basic CJK characters only. toPinyinInitials keeps first
 * letters and removes non-word characters. toPinyinFull gives full syllables for every char above
 * 128. For a character with several readings, each method takes the first reading pinyin4j
 * returns.
 */
package com.pelverix.util;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

public class PinyinUtil {
	/**
	 * 汉字转为拼音
	 */
	public static String toPinyin(String chinese) {
		String pinyinStr = "";
		// trim removes leading and trailing whitespace before conversion; a null input throws.
		char[] newChar = chinese.trim().toCharArray();
		HanyuPinyinOutputFormat defaultFormat = new HanyuPinyinOutputFormat();
		defaultFormat.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		defaultFormat.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		// WITH_V writes ü as v, so 女 becomes nv.
		defaultFormat.setVCharType(HanyuPinyinVCharType.WITH_V);

		try {
			for (int i = 0; i < newChar.length; i++) {
				// Only the range U+4E00 to U+9FA5 is converted; every other char, punctuation
				// included, is copied unchanged.
				if (Character.toString(newChar[i]).matches("[\\u4E00-\\u9FA5]+")) {
					String[] pinyin = PinyinHelper.toHanyuPinyinStringArray(newChar[i], defaultFormat);
					  pinyinStr += pinyin[0];
				} else{
					pinyinStr += Character.toString(newChar[i]);
				}
			}
		} catch (BadHanyuPinyinOutputFormatCombination e) {
			// An exception here stops the loop and returns only the text converted so far.
			e.printStackTrace();
		}
		return pinyinStr;
	}
	
	/**
	 * 将字符串中的中文转化为拼音首字母,并去掉非单词字符
	 */
	public static String toPinyinInitials(String inputString) {
		StringBuffer pinyin = new StringBuffer();
		char[] input = inputString.toCharArray();
		HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
		format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		// Unlike toPinyin, no VCharType is set, so ü follows the library default.
		format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);

		for (int i = 0; i < input.length; i++) {
			// Any char above 128 is looked up; pinyin4j returns null for chars with no reading,
			// and those are dropped.
			if (input[i] > 128) {
				try {
					String[] temp = PinyinHelper.toHanyuPinyinStringArray(input[i], format);
					if(temp != null){
						// Only the first letter of the first reading is kept, so 中国 gives zg.
						pinyin.append(temp[0].charAt(0));
					}
				} catch (BadHanyuPinyinOutputFormatCombination e) {
					e.printStackTrace();
				}
			} else {
				pinyin.append(input[i]);
			}
		}
		// \W removes everything except letters, digits and underscore, so "A-书 1" becomes "As1".
		return pinyin.toString().replaceAll("\\W", "").trim();
	}

	/**
	 * 将字符串中的中文转化为拼音,英文字符不变
	 */
	public static String toPinyinFull(String inputString) {
		StringBuffer pinyin = new StringBuffer();
		char[] input = inputString.toCharArray();
		HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
		format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);

		for (int i = 0; i < input.length; i++) {
			if (input[i] > 128) {
				try {
					String[] temp = PinyinHelper.toHanyuPinyinStringArray(input[i], format);
					if(temp != null){
						// The whole first reading is appended, so 中国 gives zhongguo, while ASCII
						// chars pass through unchanged.
						pinyin.append(temp[0]);
					}
				} catch (BadHanyuPinyinOutputFormatCombination e) {
					e.printStackTrace();
				}
			} else {
				pinyin.append(input[i]);
			}
		}
		return pinyin.toString();
	}
}
