/*
 * Converts between server date-time text, epoch-millisecond text and display strings, and gives
 * day strings for ranges such as this week, month or quarter. The private parse and stamp helpers
 * return null on bad input, and each public method then either passes the input back or returns
 * "". The range methods start from the current time, move a Calendar, and format the result
 * through day().
 */
package com.lannovik.acsp.software.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 日期工具. The server's date-times are "yyyyMMddHHmmss" texts; a time stamp is epoch
 * milliseconds as text; days are "yyyy-MM-dd". Text that cannot be read is returned unchanged
 * by the display helpers; DateforTimeStamp(date, format) gives "" for it.
 */
public class DateUtil {
	private static final String SERVER_FORMAT = "yyyyMMddHHmmss";
	private static final String DAY_FORMAT = "yyyy-MM-dd";

	/**
	 * A new SimpleDateFormat is made for each call, so no formatter instance is shared between
	 * threads.
	 */
	private static String format(Date date, String pattern) {
		return new SimpleDateFormat(pattern).format(date);
	}

	private static Date parse(String text, String pattern) {
		if (text == null) {
			return null;
		}
		try {
			// The text is trimmed first, and the formatter's default lenient mode lets
			// single-digit months and days parse.
			return new SimpleDateFormat(pattern).parse(text.trim());
		} catch (ParseException e) {
			return null;
		}
	}

	private static Date stamp(String stamp) {
		try {
			// Null, blank or non-numeric text fails here, and the catch turns that into null.
			return new Date(Long.parseLong(stamp.trim()));
		} catch (Exception e) {
			return null;
		}
	}

	private static String formatStamp(String stamp, String pattern) {
		Date date = stamp(stamp);
		// When the stamp cannot be read, the input itself comes back, null included.
		return date == null ? stamp : format(date, pattern);
	}

	/** "yyyy-MM-dd"(月日可不补零)转为毫秒时间戳, 无法解析时返回"" */
	public static String DateforTimeStamp(String date) throws ParseException {
		// Unlike the two-argument overload, unreadable text here throws ParseException to the
		// caller instead of returning anything.
		return String.valueOf(new SimpleDateFormat(DAY_FORMAT).parse(date).getTime());
	}

	/** 按format解析date, 返回毫秒时间戳, 无法解析时返回"" */
	public static String DateforTimeStamp(String date, String format) {
		Date d = parse(date, format);
		// A failed parse gives an empty string.
		return d == null ? "" : String.valueOf(d.getTime());
	}

	/** 时间戳转为 "yyyy-MM-dd HH:mm" */
	public static String TimeStampforDate_(String stamp) {
		return formatStamp(stamp, "yyyy-MM-dd HH:mm");
	}

	/** 时间戳转为 "yyyy-MM-dd" */
	public static String TimeStampforDate_1(String stamp) {
		return formatStamp(stamp, DAY_FORMAT);
	}

	/** 时间戳转为 "MM月dd日 HH:mm" */
	public static String TimeStampforDate_3(String stamp) {
		return formatStamp(stamp, "MM月dd日 HH:mm");
	}

	/** 时间戳转为服务器格式 "yyyyMMddHHmmss" */
	public static String TimeStampforDate_7(String stamp) {
		return formatStamp(stamp, SERVER_FORMAT);
	}

	/** 时间戳转为显示时间: 今天"HH:mm", 昨天"昨天 HH:mm", 今年"MM-dd HH:mm", 更早"yyyy-MM-dd HH:mm" */
	public static String getDateFromstamp(String stamp) {
		Date date = stamp(stamp);
		return date == null ? stamp : friendly(date);
	}

	/** 服务器时间"yyyyMMddHHmmss"转为显示时间(同getDateFromstamp) */
	public static String getDate(String time) {
		Date date = parse(time, SERVER_FORMAT);
		// Unparsable server text comes back unchanged, just as getDateFromstamp does for a bad
		// stamp.
		return date == null ? time : friendly(date);
	}

	/** 服务器时间"yyyyMMddHHmmss"转为"yyyy-MM-dd HH:mm" */
	public static String getDateTime(String time) {
		Date date = parse(time, SERVER_FORMAT);
		return date == null ? time : format(date, "yyyy-MM-dd HH:mm");
	}

	private static String friendly(Date date) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		Calendar today = Calendar.getInstance();
		if (sameDay(cal, today)) {
			return format(date, "HH:mm");
		}
		// Going back one day handles the turn of a year, since "yesterday" on the first day of a
		// year is checked against the last day of the year before.
		today.add(Calendar.DATE, -1);
		if (sameDay(cal, today)) {
			return "昨天 " + format(date, "HH:mm");
		}
		// Times later than today but in the current year also land here and get "MM-dd HH:mm".
		if (cal.get(Calendar.YEAR) == Calendar.getInstance().get(Calendar.YEAR)) {
			return format(date, "MM-dd HH:mm");
		}
		return format(date, "yyyy-MM-dd HH:mm");
	}

	private static boolean sameDay(Calendar a, Calendar b) {
		// Year and day of year together identify one calendar day, and both come from the default
		// time zone.
		return a.get(Calendar.YEAR) == b.get(Calendar.YEAR)
				&& a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR);
	}

	/** 某年某月(1-12)的天数 */
	public static int getDaysOfMonth(int year, int month) {
		return UserStaticData.getDaysOfMonth(year, month);
	}

	/** 日历的日期 "yyyy年MM月dd日" */
	public static String getCalDay(Calendar cal) {
		return format(cal.getTime(), "yyyy年MM月dd日");
	}

	/** 日历的月份 "yyyy年MM月" */
	public static String getCalMonth(Calendar cal) {
		return format(cal.getTime(), "yyyy年MM月");
	}

	private static String day(Calendar cal) {
		return format(cal.getTime(), DAY_FORMAT);
	}

	/** 今天 */
	public static String getCurrentDay() {
		return day(Calendar.getInstance());
	}

	/** 明天 */
	public static String getTomorrowDay() {
		Calendar cal = Calendar.getInstance();
		cal.add(Calendar.DATE, 1);
		return day(cal);
	}

	/** 昨天 */
	public static String getyesterdaydate() {
		Calendar cal = Calendar.getInstance();
		cal.add(Calendar.DATE, -1);
		return day(cal);
	}

	/** 本周一 */
	public static String getWeekFirstDay() {
		Calendar cal = Calendar.getInstance();
		// Calendar numbers Sunday as 1 through Saturday as 7, so (d + 5) % 7 maps Monday 2 to 0,
		// Saturday 7 to 5 and Sunday 1 to 6.
		int offset = (cal.get(Calendar.DAY_OF_WEEK) + 5) % 7; // days since Monday
		cal.add(Calendar.DATE, -offset);
		return day(cal);
	}

	/** 本周日 */
	public static String getWeekEndDay() {
		Calendar cal = Calendar.getInstance();
		int offset = (cal.get(Calendar.DAY_OF_WEEK) + 5) % 7;
		// Six days after Monday: on a Sunday the offset is 6, so the result is that same Sunday.
		cal.add(Calendar.DATE, 6 - offset);
		return day(cal);
	}

	/** 本月第一天 */
	public static String getMonthFirstDay() {
		Calendar cal = Calendar.getInstance();
		// The day is moved to the 1st before any month change in the methods below, so a 31st
		// cannot roll over into the following month.
		cal.set(Calendar.DAY_OF_MONTH, 1);
		return day(cal);
	}

	/** 本月最后一天 */
	public static String getMonthEndDay() {
		Calendar cal = Calendar.getInstance();
		cal.set(Calendar.DAY_OF_MONTH, cal.getActualMaximum(Calendar.DAY_OF_MONTH));
		return day(cal);
	}

	/** 本季度第一天 */
	public static String getQuarterFirstDay() {
		Calendar cal = Calendar.getInstance();
		cal.set(Calendar.DAY_OF_MONTH, 1);
		// The months are 0-based, so August (7) gives 7 / 3 * 3 = 6, which is July, the first
		// month of its quarter.
		cal.set(Calendar.MONTH, cal.get(Calendar.MONTH) / 3 * 3);
		return day(cal);
	}

	/** 本季度最后一天 */
	public static String getQuarterEndDay() {
		Calendar cal = Calendar.getInstance();
		cal.set(Calendar.DAY_OF_MONTH, 1);
		// For August the result is 6 + 2 = 8, which is September. The last day is then taken from
		// that month's own maximum.
		cal.set(Calendar.MONTH, cal.get(Calendar.MONTH) / 3 * 3 + 2);
		cal.set(Calendar.DAY_OF_MONTH, cal.getActualMaximum(Calendar.DAY_OF_MONTH));
		return day(cal);
	}

	/** 上月第一天 */
	public static String getFirstDayOfLastMonth() {
		Calendar cal = Calendar.getInstance();
		cal.set(Calendar.DAY_OF_MONTH, 1);
		cal.add(Calendar.MONTH, -1);
		return day(cal);
	}

	/** 上月最后一天 */
	public static String getLastDayOfLastMonth() {
		Calendar cal = Calendar.getInstance();
		cal.set(Calendar.DAY_OF_MONTH, 1);
		// One day before the 1st of this month is the last day of the previous month, whatever its
		// length.
		cal.add(Calendar.DATE, -1);
		return day(cal);
	}
}
