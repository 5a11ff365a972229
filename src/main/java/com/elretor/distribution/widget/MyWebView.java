/*
 * A WebView that configures itself in every constructor. It enables JavaScript, file access, form
 * saving, cookies and a database under the app's files directory, and it hides scroll bars and
 * zoom. It also installs a download listener and its own MyWebViewClient and MyWebChromeClient.
 * setCallBack hands one WVCallBack to both clients, which is how page events reach the host. The
 * login and logout callbacks are only stored here and exposed through getters.
 */
package com.elretor.distribution.widget;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.util.AttributeSet;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Toast;

import com.elretor.distribution.AppApplication;

@SuppressLint("SetJavaScriptEnabled")
public class MyWebView extends WebView {
	private Context context;
	/**
	 * This field is public so callers can reach the client directly, for example to call
	 * MyWebChromeClient.setActivity before file uploads.
	 */
	public MyWebChromeClient myChromeClient;
	public MyWebViewClient myWebViewClient;
	private WVCallBack callBack;
	private LoginCallBack loginCallback;
	private LogoutCallBack logoutCallback;

	public MyWebView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}

	public MyWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public MyWebView(Context context) {
		super(context);
		initView(context);
	}

	public LoginCallBack getLoginCallback() {
		return loginCallback;
	}

	public void setLoginCallback(LoginCallBack loginCallback) {
		this.loginCallback = loginCallback;
	}

	public LogoutCallBack getLogoutCallback() {
		return logoutCallback;
	}

	public void setLogoutCallback(LogoutCallBack logoutCallBack) {
		this.logoutCallback = logoutCallBack;
	}

	private void initView(Context context) {
		this.context = context;
		// Images load automatically only from KitKat on; on older releases automatic image loading
		// is turned off.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			this.getSettings().setLoadsImagesAutomatically(true);
		} else {
			this.getSettings().setLoadsImagesAutomatically(false);
		}

		this.setHorizontalScrollBarEnabled(false);// 水平不显示
		this.setVerticalScrollBarEnabled(false); // 垂直不显示

		WebSettings mWebSettings = this.getSettings();
		mWebSettings.setSaveFormData(true); // 保存表单数据
		mWebSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		mWebSettings.setJavaScriptEnabled(true);
		mWebSettings.setAllowFileAccess(true);
		mWebSettings.setPluginState(WebSettings.PluginState.ON); // 设置插件状态
		mWebSettings.setSupportZoom(false);// 不支持缩放
		mWebSettings.setBuiltInZoomControls(false); // 不使用内置缩放机制
		mWebSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS); // 布局算法
		mWebSettings.setLoadWithOverviewMode(true); // 缩将图至屏幕大小
		mWebSettings.setDatabaseEnabled(true);
		// The database path is built from the application context's files directory, not from the
		// context passed in.
		String dir = AppApplication.getContext().getFilesDir().getAbsolutePath()
				+ "/webcache";
		mWebSettings.setDatabasePath(dir);
		CookieManager.getInstance().setAcceptCookie(true);

		this.setDownloadListener(new MyWebViewDownLoadListener());

		// The clients are created here, so setCallBack can reach them after any constructor has
		// run. Both clients receive this view.
		myWebViewClient = new MyWebViewClient(context, this);
		this.setWebViewClient(myWebViewClient);
		myChromeClient = new MyWebChromeClient(this);
		this.setWebChromeClient(myChromeClient);
	}

	/**
	 * Stores the callback and passes the same instance to both clients, so a later replacement or
	 * a null reaches both.
	 */
	public void setCallBack(WVCallBack callBack) {
		this.callBack = callBack;
		myWebViewClient.setCallBack(callBack);
		myChromeClient.setCallBack(callBack);
	}

	/**
	 * 下载
	 */
	private class MyWebViewDownLoadListener implements DownloadListener {

		/**
		 * The WebView never downloads anything itself. The URL is handed, through the application
		 * context and so in a new task, to whichever app handles ACTION_VIEW for it; with none,
		 * nothing opens.
		 */
		@Override
		public void onDownloadStart(String url, String userAgent,
                                    String contentDisposition, String mimetype, long contentLength) {
			// The toast shows the raw URL from the download request before the URL is handed off.
			Toast.makeText(AppApplication.getContext(), "\u5f00\u59cb\u4e0b\u8f7d\uff1a" + url,
					Toast.LENGTH_SHORT).show();
			Uri uri = Uri.parse(url);
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			try {
				AppApplication.getContext().startActivity(intent);
			} catch (ActivityNotFoundException e) {
				// When no app matches, the exception is printed and the user sees only the earlier
				// toast.
				e.printStackTrace();
			}
		}
	}

	/**
	 * setCallBack shares one instance between both clients, and MyWebChromeClient calls onProgress
	 * and onGetTitle on it.
	 */
	public interface WVCallBack {
		/**
		 * 获取标题，显示获取的网页标题，当获取到标题的时候回调
		 * 
		 * @param title
		 */
		void onGetTitle(String title);

		/**
		 * 加载完成，回调加载网页完成信息
		 * 
		 * @param view
		 * @param url
		 *            加载的url
		 */
		void onPageFinished(WebView view, String url);

		/**
		 * 加载开始，显示loading，区别loaded，因此回调出url参数，更加灵活
		 * 
		 * @param view
		 * @param url
		 *            加载的URL
		 */
		void onPageStarted(WebView view, String url);

		/**
		 * 控制跳转页面返回true 否则返回false
		 * 
		 * @param url
		 * @return
		 */
		boolean onLoadUrl(String url);

		/**
		 * 当前加载进度
		 * 
		 * @param view
		 * @param newProgress
		 */
		void onProgress(WebView view, int newProgress);
	}

	/**
	 * 登出(已登录)时，回调
	 */
	public interface LogoutCallBack {
		/**
		 * 登出成功后回调
		 */
		void onLogoutSuccess();

		/**
		 * 登出失败回调
		 */
		void onLogoutFail(String errorMsg);
	}

	/**
	 * 登录（未登录）时，回调
	 */
	public interface LoginCallBack {
		/**
		 * 登录成功后回调
		 */
		void onWebLoginSuccess();

		/**
		 * 登录失败回调
		 */
		void onWebLoginFail();
	}
}
