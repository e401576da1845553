package com.sybevex.starkitchensink.util;

import java.util.regex.Pattern;

/**
 * Input format checks.
 */
public class ValidateHelper {
	/** Mainland mobile number: 11 digits starting with 1 and a second digit 3-9. */
	private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");
	/** 6 to 16 printable ASCII characters, no spaces. */
	private static final Pattern PASSWORD = Pattern.compile("^[\\x21-\\x7E]{6,16}$");
	/** SMS verification code: 4 to 6 digits. */
	private static final Pattern CAPTCHA = Pattern.compile("^\\d{4,6}$");

	/** True for null or "". */
	public static boolean isEmpty(String s) {
		return s == null || s.length() == 0;
	}

	public static boolean isMobileNum(String s) {
		return s != null && MOBILE.matcher(s).matches();
	}

	public static boolean isPassword(String s) {
		return s != null && PASSWORD.matcher(s).matches();
	}

	public static boolean isCaptcha(String s) {
		return s != null && CAPTCHA.matcher(s).matches();
	}
}
