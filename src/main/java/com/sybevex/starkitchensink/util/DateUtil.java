package com.sybevex.starkitchensink.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Date formatting helpers.
 */
public class DateUtil {
	private static final String[] PATTERNS = { "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd",
			"yyyy/MM/dd HH:mm:ss", "yyyy/MM/dd" };

	/**
	 * How long ago the given time was, as shown on a list row: 刚刚, N分钟前, N小时前, N天前, or the
	 * date itself (yyyy-MM-dd) after 30 days. The time may be "yyyy-MM-dd HH:mm:ss" (or a
	 * shorter form of it) or epoch milliseconds; anything else gives "".
	 */
	public static String getDistanceTimeNow(String time) {
		Date date = parse(time);
		if (date == null) {
			return "";
		}
		long diff = System.currentTimeMillis() - date.getTime();
		long minutes = diff / 60000L;
		if (minutes < 1) {
			return "刚刚";
		} else if (minutes < 60) {
			return minutes + "分钟前";
		}
		long hours = minutes / 60;
		if (hours < 24) {
			return hours + "小时前";
		}
		long days = hours / 24;
		if (days <= 30) {
			return days + "天前";
		}
		return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(date);
	}

	private static Date parse(String time) {
		if (time == null) {
			return null;
		}
		time = time.trim();
		if (time.length() == 0 || time.equals("null")) {
			return null;
		}
		if (time.matches("\\d{10,13}")) {
			long value = Long.parseLong(time);
			return new Date(time.length() == 10 ? value * 1000L : value);
		}
		for (String pattern : PATTERNS) {
			try {
				SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.CHINA);
				format.setLenient(false);
				return format.parse(time);
			} catch (ParseException e) {
				// try the next pattern
			}
		}
		return null;
	}
}
