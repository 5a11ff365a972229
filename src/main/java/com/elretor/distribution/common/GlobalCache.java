package com.elretor.distribution.common;

/**
 * App-wide flags.
 */
public class GlobalCache {
	/** Debug builds show extra failure toasts and write the crash log. */
	public static boolean isDebug = false;
}
