/*
 * Holds the app name, package and version as public non-final static strings.
 */
package com.elretor.distribution;

/**
 * @description 配置
 */
public class AppConfig {
	public static String appName = "Distribution";
	public static String appPackageName = "com.elretor.distribution";
	public static String appVersion = "1.0";
}
