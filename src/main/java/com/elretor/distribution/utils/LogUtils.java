/*
 * Forwards info and error messages to android.util.Log only while GlobalCache.isDebug is true;
 * otherwise they are dropped.
 */
package com.elretor.distribution.utils;

import android.util.Log;

import com.elretor.distribution.common.GlobalCache;

public class LogUtils {
	private static int currentStage = 0; // 当前阶段

	public static void i(String tag, String message) {

		if (GlobalCache.isDebug) {

			Log.i(tag, message);

		}

	}

	public static void e(String tag, String message) {

		if (GlobalCache.isDebug) {

			Log.e(tag, message);

		}

	}

}
