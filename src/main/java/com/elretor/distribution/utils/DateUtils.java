/*
 * Holds shared SimpleDateFormat instances for the app's date patterns, plus helpers that stamp the
 * current time, convert between Date and the dash-separated dataPattern text, and throttle
 * repeated clicks. Formatting uses the default locale and time zone.
 */
package com.elretor.distribution.utils;

import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtils {
	public final static SimpleDateFormat dateFormater = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss");

	public final static SimpleDateFormat dateFormater2 = new SimpleDateFormat(
			"yyyy-MM-dd");

	public final static SimpleDateFormat dateFormater3 = new SimpleDateFormat(
			"dd");

	public final static SimpleDateFormat dateFormater4 = new SimpleDateFormat(
			"yyyy·MM·dd");

	public final static SimpleDateFormat dateFormater5 = new SimpleDateFormat(
			"MM·dd");

	public final static SimpleDateFormat dateFormater6 = new SimpleDateFormat(
			"yyyy/MM/dd HH:mm");

	public final static SimpleDateFormat dateFormater7 = new SimpleDateFormat(
			"HH:mm");

	public final static SimpleDateFormat dateFormater8 = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm");

	public final static SimpleDateFormat dateFormater9 = new SimpleDateFormat(
			"yyyy年MM月dd日 HH:mm");

	private static final SimpleDateFormat sDateFormat1 = new SimpleDateFormat(
			"yyyy-MM-dd");

	private static final SimpleDateFormat sDateFormat2 = new SimpleDateFormat(
			"yyyy-MM-dd");

	public static String dataPattern = "yyyy-MM-dd-HH-mm-ss";
	/**
	 * Built once when the class loads, so assigning a new dataPattern later does not change this
	 * formatter.
	 */
	public static SimpleDateFormat dateFormat = new SimpleDateFormat(
			dataPattern);

	private static SimpleDateFormat df = new SimpleDateFormat(
			"yyyy:MM:dd,HH:mm");

	private static SimpleDateFormat dfFormat = new SimpleDateFormat(
			"yyyy:MM:dd");

	private static SimpleDateFormat dateFormateForTime = new SimpleDateFormat(
			"EEEE");

	/**
	 * 返回系统当前时间
	 *
	 * @return String
	 */

	public static String getCurrentTime() {
		// Same pattern as dataPattern, so getDateFromStr can read the result back.
		String format = "yyyy-MM-dd-HH-mm-ss";
		Date date = new Date();
		SimpleDateFormat dateFormat = new SimpleDateFormat(format);
		String current = dateFormat.format(date);
		return current;
	}

	/**
	 * 返回系统当前时间
	 *
	 * @return String
	 */

	public static String getExportCurrentDay() {
		// Gives fourteen digits with no separators, from year through seconds.
		String format = "yyyyMMddHHmmss";
		Date date = new Date();
		SimpleDateFormat dateFormat = new SimpleDateFormat(format);
		String current = dateFormat.format(date);
		return current;
	}

	private static long lastClickTime;

	/**
	 * 防止重复点击
	 */

	public static boolean isFastDoubleClick() {
		// Returns true when less than 500 ms have passed since the last accepted click; a rejected
		// click does not move lastClickTime. Example: accepted at 1000, a click at 1300 gives 300
		// and is rejected, one at 1600 gives 600 and is accepted. A difference of 0 or less counts
		// as a new click.
		long time = System.currentTimeMillis();
		long timeD = time - lastClickTime;
		if (0 < timeD && timeD < 500) {
			return true;
		}
		lastClickTime = time;
		return false;
	}

	public static Date getDateFromStr(String data) {
		Date date = null;
		// Empty input, or text that does not match dataPattern, yields null.
		if (!TextUtils.isEmpty(data)) {
			try {
				date = dateFormat.parse(data);
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		return date;
	}

	public static String getStrFromDate(Date date) {
		if (date == null) {
			return "";
		}
		return dateFormat.format(date);
	}

}
