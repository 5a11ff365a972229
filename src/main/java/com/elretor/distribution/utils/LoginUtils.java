/*
 * Drives login in two stages and keeps the user's profile in shared preferences. login checks the
 * input, stores the caller's callback and sends the credentials through API. A result code of "0"
 * keeps the response and its unique key, which is then posted to a web endpoint through a
 * MyWebView, and the web outcome decides success. API failures, rejected codes and web outcomes
 * report to the stored callback and release any auto-login receiver. autoLogin registers an
 * AutoLoginReceir and broadcasts to it, which replays the saved credentials, while logout clears
 * cookies, WebView caches and profile keys.
 */
package com.elretor.distribution.utils;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.Toast;

import com.elretor.distribution.AppApplication;
import com.elretor.distribution.common.API;
import com.elretor.distribution.common.GlobalCache;
import com.elretor.distribution.entities.LoginEntity;
import com.elretor.distribution.ui.receiver.AutoLoginReceir;
import com.elretor.distribution.widget.MyWebView;
import com.umeng.analytics.MobclickAgent;

import java.io.File;

import org.apache.http.util.EncodingUtils;

public class LoginUtils implements API.ApiListener, MyWebView.LoginCallBack, MyWebView.LogoutCallBack {

	/**
	 * Created in the constructor, and again lazily after a successful web login has set it to
	 * null.
	 */
	private MyWebView webview;

	private static LoginUtils instance;

	/**
	 * Set only when login passes its checks; later API, web and logout events all report to it.
	 */
	private LoginCallBack callback;

	/**
	 * Response of the last accepted API login, kept until the web stage succeeds and saveUserInfo
	 * stores it.
	 */
	private LoginEntity entity;

	/**
	 * unique_key from the API response; webviewLogin posts it, and saveUserInfo saves it under
	 * "uniqueKey".
	 */
	private String uniqueKey;

	private LoginUtils() {
		webview = new MyWebView(AppApplication.getContext());
	}

	public static LoginUtils getInstance() {
		// Created on the first call; the constructor builds a MyWebView with the application
		// context.
		if (instance == null) {
			instance = new LoginUtils();
		}
		return instance;
	}

	public static void showToast(String content) {
		Toast.makeText(AppApplication.getContext(), content, Toast.LENGTH_SHORT)
				.show();
	}

	/**
	 * Checks run in order: empty account, account failing PromptManager.isMobile, then empty
	 * password. Each shows a toast and calls onFail without storing the callback, so a rejected
	 * call leaves the previous callback in place.
	 */
	public void login(String account, String password, LoginCallBack callback) {
		if (TextUtils.isEmpty(account)) {
			showToast("手机号码为空");
			if (callback != null) {
				callback.onFail();
			}
		} else if (!PromptManager.isMobile(account)) {
			showToast("手机号码格式不正确");
			if (callback != null) {
				callback.onFail();
			}
		} else if (TextUtils.isEmpty(password)) {
			showToast("密码为空");
			if (callback != null) {
				callback.onFail();
			}
		} else {
			this.callback = callback;
			if (webview == null) {
				webview = new MyWebView(AppApplication.getContext());
			}
			// Registered before the API call, so onWebLoginSuccess or onWebLoginFail reach this
			// object.
			webview.setLoginCallback(this);
			// The request code 100221 is passed through; onApiSuccess and onApiFail ignore it.
			API.login(account, password, this, 100221,
					LoginEntity.class);
		}
	}
	
	private void webviewLogin() {
		// Form body of the web login, encoded to UTF-8 bytes for postUrl.
		String postData = "unique_key=" + uniqueKey;
		if (webview == null) {
			webview = new MyWebView(AppApplication.getContext());
		}
		webview.postUrl("http://shop.example/appservice/distributioninterface/loginresult", EncodingUtils.getBytes(postData, "UTF-8"));
	}

	@Override
	public void onApiSuccess(int requestCode, Object o) {
		// 请求成功
		try {
			LoginEntity entity = (LoginEntity) o;
			String mCode = entity.code;
			// "0" means the login was accepted: the entity is kept for saveUserInfo and the web
			// stage starts. Codes "-1", "1" and "2" show login failed, wrong password and user not
			// found; any other code fails without a toast.
			if ("0".equals(mCode)) {
				this.entity = entity;
				uniqueKey = entity.result.unique_key;
				webviewLogin();
			} else {
				// 登录失败
				if ("-1".equals(mCode)) {
					showToast("登录失败");
				} else if ("1".equals(mCode)) {
					showToast("密码错误");
				} else if ("2".equals(mCode)) {
					showToast("用户名不存在");
				}
				if (callback != null) {
					callback.onFail();
				}
				unregisterReceiver();
			}

		} catch (Exception e) {
			// 解析数据失败
			e.printStackTrace();
			// A response that cannot be cast to LoginEntity, or a "0" response without a result,
			// ends here as a failure.
			if (callback != null) {
				callback.onFail();
			}
		}

	}

	@Override
	public void onApiFail(int requestCode) {
		// 请求失败
		if (callback != null) {
			callback.onFail();
		}
		unregisterReceiver();
	}

	@Override
	public void onWebLoginSuccess() {
		// The flag and profile are saved before onSuccess, so the callback can already read them
		// through getBaseUserInfo.
		SharedPeferencesUtils.saveBoolean(AppApplication.getContext(),
				"isLogined", true);
		if (GlobalCache.isDebug) {
			showToast("login success");
		}
		saveUserInfo(entity);
		// Dropping the WebView makes a later login or webviewLogin build a fresh one.
		webview = null;
		if (callback != null) {
			callback.onSuccess();
		}
		unregisterReceiver();
	}
	
	/**
	 * 注销自动登录广播
	 */
	private void unregisterReceiver() {
		// The null check and the reset below make repeated calls from several outcomes unregister
		// only once; Android throws when a receiver that is not registered is unregistered.
		if (autoLoginReceir != null) {
			if (GlobalCache.isDebug) {
				Toast.makeText(AppApplication.getContext(), "unregisterReceiver", Toast.LENGTH_SHORT).show();
			}
			AppApplication.getContext().unregisterReceiver(autoLoginReceir);
			autoLoginReceir = null;
		}
	}

	/**
	 * 保存用户相关
	 */
	public void saveUserInfo(LoginEntity entity) {
		// A null entity is ignored. A missing uinfo or rongcloud throws inside the try, and keys
		// written before that point stay written.
		if (entity != null) {
			try {
				LoginEntity.Result result = entity.result;
				uniqueKey = result.unique_key;
				
				SharedPeferencesUtils.saveString(AppApplication.getContext(),
						"uniqueKey", uniqueKey);

				LoginEntity.User userInfo = result.uinfo;
				LoginEntity.Rongcloud rongcloud = result.rongcloud;
				SharedPeferencesUtils.saveString(AppApplication.getContext(),
						"user_name", userInfo.user_name);
				SharedPeferencesUtils.saveString(AppApplication.getContext(),
						"real_name", userInfo.real_name);
				SharedPeferencesUtils.saveString(AppApplication.getContext(),
						"portrait", userInfo.portrait);
				SharedPeferencesUtils.saveString(AppApplication.getContext(),
						"userid", userInfo.userid);
				SharedPeferencesUtils.saveString(AppApplication.getContext(),
						"im_token", rongcloud.token);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public LoginEntity getBaseUserInfo() {
		LoginEntity entity = new LoginEntity();
		// Result, User and Rongcloud are created with entity.new because they are inner classes
		// that need an enclosing LoginEntity.
		LoginEntity.Result result = entity.new Result();
		entity.result = result;
		LoginEntity.User user = entity.new User();
		LoginEntity.Rongcloud rongcloud = entity.new Rongcloud();
		entity.result.uinfo = user;
		entity.result.rongcloud = rongcloud;

		// Keys that were never saved come back as empty strings.
		user.user_name = SharedPeferencesUtils.getString(
				AppApplication.getContext(), "user_name", "");
		user.real_name = SharedPeferencesUtils.getString(
				AppApplication.getContext(), "real_name", "");
		user.portrait = SharedPeferencesUtils.getString(
				AppApplication.getContext(), "portrait", "");
		user.userid = SharedPeferencesUtils.getString(
				AppApplication.getContext(), "userid", "");
		rongcloud.token = SharedPeferencesUtils.getString(
				AppApplication.getContext(), "im_token", "");

		return entity;
	}

	public void clearUserInfo() {
		// Account, password, uniqueKey and isLogined are left untouched; rzInfo is reset to -2.
		SharedPeferencesUtils.saveString(AppApplication.getContext(),
				"user_name", "");
		SharedPeferencesUtils.saveString(AppApplication.getContext(),
				"real_name", "");
		SharedPeferencesUtils.saveString(AppApplication.getContext(),
				"portrait", "");
		SharedPeferencesUtils.saveString(AppApplication.getContext(),
				"userid", "");
		SharedPeferencesUtils.saveString(AppApplication.getContext(),
				"im_token", "");
		SharedPeferencesUtils.saveString(AppApplication.getContext(),
				"shop_ad_picurl", "");
		SharedPeferencesUtils.saveString(AppApplication.getContext(),
				"shop_ad_url", "");
		SharedPeferencesUtils.saveString(AppApplication.getContext(),
				"shop_name", "");
		SharedPeferencesUtils.saveString(AppApplication.getContext(),
				"shop_logo", "");
		SharedPeferencesUtils.saveString(AppApplication.getContext(),
				"shop_url", "");
		SharedPeferencesUtils.saveInt(AppApplication.getContext(), "rzInfo", -2);
	}

	public void saveNick(String nick) {
		SharedPeferencesUtils.saveString(AppApplication.getContext(),
				"real_name", nick);
	}

	public String getNick() {
		return SharedPeferencesUtils.getString(AppApplication.getContext(),
				"real_name", "");
	}

	public void savePortrait(String portrait) {
		SharedPeferencesUtils.saveString(AppApplication.getContext(),
				"portrait", portrait);
	}

	public String getPortrait() {
		return SharedPeferencesUtils.getString(AppApplication.getContext(),
				"portrait", "");
	}

	public void saveUserName(String nick) {
		SharedPeferencesUtils.saveString(AppApplication.getContext(),
				"user_name", nick);
	}

	public String getUserName() {
		return SharedPeferencesUtils.getString(AppApplication.getContext(),
				"user_name", "");
	}

	public String getUserId() {
		return SharedPeferencesUtils.getString(AppApplication.getContext(),
				"userid", "");
	}

	@Override
	public void onWebLoginFail() {
		if (callback != null) {
			callback.onFail();
		}
		unregisterReceiver();
	}

	@Override
	public void onLogoutSuccess() {
		// 注销友盟统计监控
				MobclickAgent.onProfileSignOff();
		// Reports through the callback stored by the last accepted login, since no logout path
		// here stores one.
		if (callback != null) {
			callback.onSuccess();
		}
		removeAllCookie();
	}

	@Override
	public void onLogoutFail(String errorUrl) {
		if (callback != null) {
			callback.onFail();
		}
	}
	
	/**
	 * Clears cookies, both WebView cache directories and databases, and the saved profile; it
	 * makes no server call and does not itself call the logout callbacks.
	 */
	public void logout() {
		removeAllCookie();
		clearWebViewCache(1);
		clearUserInfo();
	}

	/**
	 * 清除Cookie
	 */
	@SuppressWarnings("deprecation")
	public void removeAllCookie() {
		CookieSyncManager cookieSyncManager = CookieSyncManager
				.createInstance(AppApplication.getContext());
		CookieManager cookieManager = CookieManager.getInstance();
		// Session cookies are removed first, then all others; sync flushes the removal through the
		// CookieSyncManager created above.
		cookieManager.removeSessionCookie();
		cookieManager.removeAllCookie();
		cookieSyncManager.sync();
		clearWebViewCache(1);
	}

	/**
	 * 清除webview缓存
	 * 
	 * @param number
	 *            1:同时删除webview数据库，其余数字只删除缓存目录
	 */
	public void clearWebViewCache(int number) {
		Context context = AppApplication.getContext();
		if (1 == number) {
			try {
				context.deleteDatabase("webview.db");
				context.deleteDatabase("webviewCache.db");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// One directory sits under the app's files dir and the other under its cache dir; each is
		// removed only if it exists.
		File appCacheDir = new File(context.getFilesDir().getAbsolutePath()
				+ "/webcache");
		File webviewCacheDir = new File(context.getCacheDir().getAbsolutePath()
				+ "/webviewCache");
		if (webviewCacheDir.exists()) {
			deleteFile(webviewCacheDir);
		}
		if (appCacheDir.exists()) {
			deleteFile(appCacheDir);
		}
	}

	/**
	 * 删除缓存
	 * 
	 * @param file
	 */
	public void deleteFile(File file) {
		if (file.exists()) {
			if (file.isFile()) {
				file.delete();
			} else if (file.isDirectory()) {
				// Children are deleted first because File.delete fails on a non-empty directory;
				// the final delete then removes the emptied directory.
				File files[] = file.listFiles();
				for (int i = 0; i < files.length; i++) {
					deleteFile(files[i]);
				}
			}
			file.delete();
		}
	}

	/**
	 * 自动登录相关
	 */
	private AutoLoginReceir autoLoginReceir;

	public void autoLogin() {
		// A receiver left from an earlier call is released before the new one is registered.
		unregisterReceiver();
		// Registered with the application context and kept until a login outcome calls
		// unregisterReceiver.
		autoLoginReceir = new AutoLoginReceir();
		IntentFilter filter = new IntentFilter();
		filter.addAction("android.intent.action.LOGIN_BROADCAST");
		AppApplication.getContext().registerReceiver(autoLoginReceir, filter);
		Intent intent = new Intent("android.intent.action.LOGIN_BROADCAST");
		intent.putExtra("receive", 0);
		// The broadcast reaches the new receiver, which starts login from the saved credentials.
		AppApplication.getContext().sendBroadcast(intent);
	}

	public void saveUserAccountInfo(String account, String password) {
		saveUserAccount(account);
		saveUserPassword(password);
	}

	public void saveUserAccount(String account) {
		// An empty value is ignored, so the previously saved account stays.
		if (!TextUtils.isEmpty(account)) {
			SharedPeferencesUtils.saveString(AppApplication.getContext(),
					"distribution_account", account);
		}
	}

	public void saveUserPassword(String password) {
		if (!TextUtils.isEmpty(password)) {
			SharedPeferencesUtils.saveString(AppApplication.getContext(),
					"distribution_password", password);
		}
	}

	/**
	 * Returns an empty string when nothing was saved, and AutoLoginReceir then skips the login.
	 */
	public String getUserAccount() {
		return SharedPeferencesUtils.getString(AppApplication.getContext(),
				"distribution_account", "");
	}

	public String getUserPassword() {
		return SharedPeferencesUtils.getString(AppApplication.getContext(),
				"distribution_password", "");
	}

	public interface LoginCallBack {

		public void onSuccess();

		public void onFail();
	}

}
