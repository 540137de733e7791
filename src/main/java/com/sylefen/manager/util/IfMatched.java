/*
 * Checks whole strings against fixed patterns, so "123456789012" is not a phone number. Every
 * check except isNumeric throws NullPointerException on null.
 */
package com.sylefen.manager.util;

import java.util.regex.Pattern;

/**
 * 输入格式校验。
 */
public class IfMatched {

	/** 11 位手机号，以 1 开头。 */
	public static boolean isPhoneNumber(String str) {
		return Pattern.matches("1[0-9]{10}", str);
	}

	public static boolean isEmail(String str) {
		return Pattern.matches("[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+", str);
	}

	/** 不为 null 且全是数字。 */
	public static boolean isNumeric(String str) {
		return str != null && Pattern.matches("[0-9]+", str);
	}

	/** 姓名：中文 2-4 个字，或英文 2-12 个字母，不能混用。 */
	public static boolean validateName(String str) {
		return Pattern.matches("[\\u4e00-\\u9fa5]{2,4}|[A-Za-z]{2,12}", str);
	}
}
