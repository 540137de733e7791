/*
 * Time formatting helpers on SimpleDateFormat with a Chinese locale; every call builds its own
 * formatter, so no formatter instance is shared between calls or threads.
 */
package com.sylefen.manager.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 时间工具。显示的时间精确到分钟："yyyy-MM-dd HH:mm"。
 */
public class TimeHelp {

	private static final String NO_SECONDS = "yyyy-MM-dd HH:mm";
	private static final String WITH_SECONDS = "yyyy-MM-dd HH:mm:ss";

	/** 当前时间的毫秒数。 */
	public static long GetTimeMillis() {
		return System.currentTimeMillis();
	}

	/** 当前时间，不带秒。 */
	public static String geTimeNoS() {
		return new SimpleDateFormat(NO_SECONDS, Locale.CHINA).format(new Date());
	}

	/** "yyyy-MM-dd HH:mm:ss" 去掉秒；不是这种格式的时间原样返回。 */
	public static String HavessToNoss(String time) {
		try {
			// Seconds are removed by parsing and formatting again, not by cutting the string; text
			// that does not parse with this pattern throws ParseException and is returned as
			// given.
			Date date = new SimpleDateFormat(WITH_SECONDS, Locale.CHINA).parse(time);
			return new SimpleDateFormat(NO_SECONDS, Locale.CHINA).format(date);
		} catch (ParseException e) {
			return time;
		}
	}

	/** 毫秒数（文字）转为不带秒的时间。 */
	public static String LongTOFormat(String millis) {
		return LongTOFormatByCustom(millis, NO_SECONDS);
	}

	/** 毫秒数（文字）按 pattern 转为时间。 */
	public static String LongTOFormatByCustom(String millis, String pattern) {
		// millis must be a decimal integer; Long.parseLong throws NumberFormatException otherwise,
		// and it is not caught here.
		return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(Long.parseLong(millis)));
	}
}
