/*
 * Static helpers that read and write string, boolean and int values in one private
 * SharedPreferences file named by AppConfig.appName. Each save commits before returning, and clear
 * empties the whole file.
 */
package com.elretor.distribution.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.elretor.distribution.AppConfig;

/**
 * The app's preferences, all kept in one file named after the app.
 */
public class SharedPeferencesUtils {

	/**
	 * Every helper goes through here, so all reads and writes target the same file.
	 */
	private static SharedPreferences getSp(Context context) {
		return context.getSharedPreferences(AppConfig.appName, Context.MODE_PRIVATE);
	}

	public static void saveString(Context context, String key, String value) {
		// commit writes before returning, so a read right after sees the value; its boolean result
		// is dropped.
		getSp(context).edit().putString(key, value).commit();
	}

	public static String getString(Context context, String key, String defValue) {
		return getSp(context).getString(key, defValue);
	}

	public static void saveBoolean(Context context, String key, boolean value) {
		getSp(context).edit().putBoolean(key, value).commit();
	}

	public static boolean getBoolean(Context context, String key, boolean defValue) {
		return getSp(context).getBoolean(key, defValue);
	}

	public static void saveInt(Context context, String key, int value) {
		getSp(context).edit().putInt(key, value).commit();
	}

	public static int getInt(Context context, String key, int defValue) {
		return getSp(context).getInt(key, defValue);
	}

	public static void clear(Context context) {
		// Removes every key, login state included; a test uses it to wipe the saved session before
		// logging in again.
		getSp(context).edit().clear().commit();
	}
}
