package com.elretor.distribution.utils;

import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

/**
 * 链接解析
 */
public class UrlUtils {

	/**
	 * 解析链接的查询参数
	 * @param url e.g. "http://a/b?id=12&keywork=%E9%9E%8B"
	 * @return parameter name to decoded value ({id=12, keywork=鞋}); empty when the url has no
	 *         query. A name without "=" maps to "".
	 */
	public static Map<String, String> parseUrl(String url) {
		Map<String, String> params = new HashMap<String, String>();
		if (TextUtils.isEmpty(url)) {
			return params;
		}
		int start = url.indexOf('?');
		if (start < 0) {
			return params;
		}
		String query = url.substring(start + 1);
		int hash = query.indexOf('#');
		if (hash >= 0) {
			query = query.substring(0, hash);
		}
		for (String pair : query.split("&")) {
			if (pair.length() == 0) {
				continue;
			}
			int eq = pair.indexOf('=');
			String name = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			params.put(decode(name), decode(value));
		}
		return params;
	}

	/**
	 * 由图片链接得到本地缓存文件名
	 * @param imageUrl e.g. "http://img/a/b/c.jpg?x=1"
	 * @return the last path segment prefixed with the url's hash, e.g. "1a2b3c_c.jpg", so two urls
	 *         ending in the same name get different files
	 */
	public static String getImageName(String imageUrl) {
		if (imageUrl == null) {
			imageUrl = "";
		}
		String path = imageUrl;
		int end = path.length();
		int query = path.indexOf('?');
		if (query >= 0) {
			end = query;
		}
		int fragment = path.indexOf('#');
		if (fragment >= 0 && fragment < end) {
			end = fragment;
		}
		path = path.substring(0, end);
		String name = path.substring(path.lastIndexOf('/') + 1).replaceAll("[^A-Za-z0-9._-]", "_");
		String prefix = Integer.toHexString(imageUrl.hashCode());
		return TextUtils.isEmpty(name) ? prefix : prefix + "_" + name;
	}

	private static String decode(String s) {
		try {
			return URLDecoder.decode(s, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return s;
		} catch (IllegalArgumentException e) {
			// A stray "%" is kept as it is.
			return s;
		}
	}
}
