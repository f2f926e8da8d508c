// Stand-in for the chat service SDK: Chinese characters to pinyin, done by pinyin4j.
package com.easemob.util;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;

import java.util.ArrayList;

public class HanziToPinyin {
	private static final HanziToPinyin instance = new HanziToPinyin();
	private final HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();

	public static class Token {
		public String target;
	}

	private HanziToPinyin() {
		format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		format.setVCharType(HanyuPinyinVCharType.WITH_V);
	}

	public static HanziToPinyin getInstance() {
		return instance;
	}

	/** One token per character: its pinyin, or the character itself where it has none. */
	public ArrayList<Token> get(String input) {
		ArrayList<Token> tokens = new ArrayList<Token>();
		for (char c : input.toCharArray()) {
			Token t = new Token();
			t.target = String.valueOf(c);
			try {
				String[] py = PinyinHelper.toHanyuPinyinStringArray(c, format);
				if (py != null && py.length > 0) {
					t.target = py[0];
				}
			} catch (Exception e) {
			}
			tokens.add(t);
		}
		return tokens;
	}
}
