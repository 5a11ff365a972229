/*
 * Collects static helpers for storage paths, network state, the soft keyboard, package info,
 * bitmap conversion, version comparison, the clipboard and input checks. The storage helpers call
 * isExistSDCard first and fall back to an empty string or the app's files directory when external
 * storage is not mounted. showKeyboard, hideKeyboard and changeKeyboard share one piece of state,
 * the window's softInputMode field, which marks whether the keyboard was last hidden. The class
 * holds no fields, and several helpers use AppApplication's context rather than a passed-in one.
 */
package com.elretor.distribution.utils;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import com.elretor.distribution.AppApplication;
import com.elretor.distribution.AppConfig;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

/**
 * 业务逻辑管理类
 * 
 */
public class PromptManager {

	/**
	 * 获取储存卡的绝对路径
	 * 
	 * @return
	 */
	public static String getStorageDirectory() {
		// Returns the absolute external storage root, or an empty string when nothing is mounted;
		// getAppStorageDirectory checks for that empty value.
		String directory = "";
		if (isExistSDCard()) {
			directory = Environment.getExternalStorageDirectory()
					.getAbsolutePath();
		} else {
			directory = "";
		}
		return directory;
	}

	/**
	 * 获取程序存放的绝对路径
	 * 
	 * @return
	 */
	public static String getAppStorageDirectory() {
		// With a storage root R the result is R/appName/, always ending in a slash. With no
		// storage it is an empty string rather than an internal path.
		return (!TextUtils.isEmpty(getStorageDirectory()) ? getStorageDirectory()
				+ "/" + AppConfig.appName + "/"
				: "");
	}

	/**
	 * 判断网络是否可用
	 * 
	 * @param context
	 * @return
	 */
	public static boolean isNetworkAvailable(Context context) {

		// Becomes true as soon as any network reports CONNECTED. A missing service, a null array
		// or an empty array leaves it false.
		boolean result = false;

		ConnectivityManager cm = (ConnectivityManager) AppApplication
				.getContext().getSystemService(
						Context.CONNECTIVITY_SERVICE);

		if (cm != null) {
			NetworkInfo[] infos = cm.getAllNetworkInfo();
			if (infos != null && infos.length > 0) {
				for (int i = 0; i < infos.length; i++) {
					System.out.println(i + "===状态===" + infos[i].getState());
					System.out.println(i + "===类型===" + infos[i].getTypeName());
					if (infos[i].getState() == NetworkInfo.State.CONNECTED) {
						result = true;
						break;
					}
				}
			}
		}
		return result;

	}
	
	/**
	 * 判断SD卡是否存在
	 * 
	 * @return
	 */
	public static boolean isExistSDCard() {
		return Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
	}

	/**
	 * 更改输入法状态
	 * 
	 * @param context
	 */
	public static void changeKeyboard(Activity context) {
		// Toggles the keyboard, then marks the window's softInputMode as UNSPECIFIED. hideKeyboard
		// only acts when it sees that mark, so the two methods alternate.
		InputMethodManager mInputMethodManager = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		mInputMethodManager.toggleSoftInput(
				InputMethodManager.SHOW_IMPLICIT,
				InputMethodManager.HIDE_NOT_ALWAYS);
		// 设置 输入法模式
		context.getWindow().getAttributes().softInputMode = WindowManager.LayoutParams.SOFT_INPUT_STATE_UNSPECIFIED;
	}

	/**
	 * 显示输入法
	 */
	public static void showKeyboard(View view, Activity context) {
		{
			// A mode other than UNSPECIFIED means hideKeyboard ran last, so the keyboard is
			// toggled back and the mark is reset. Otherwise nothing happens.
			if (context.getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_UNSPECIFIED) {
				changeKeyboard(context);
			}
		}
	}

	/**
	 * 隐藏键盘
	 * 
	 * @param view
	 */
	public static void hideKeyboard(View view, Activity context) {
		// Hides only when the mark says the keyboard was last shown, then writes HIDDEN into the
		// field so the next showKeyboard toggles it. The field is changed in place and serves as a
		// marker between these methods.
		if (context.getWindow().getAttributes().softInputMode == WindowManager.LayoutParams.SOFT_INPUT_STATE_UNSPECIFIED) {
			InputMethodManager imm = (InputMethodManager) context
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
			context.getWindow().getAttributes().softInputMode = WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN;
		}
	}

	/**
	 * 隐藏键盘
	 * 
	 * @param view
	 * @param context
	 */
	public static void hideKeyboard2(View view, Activity context) {

		// Hides without reading or changing the softInputMode mark. After this, a showKeyboard
		// that still sees UNSPECIFIED does nothing.
		InputMethodManager imm = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);

	}



	/**
	 * 获取当前版本号
	 * 
	 * @param context
	 * @return
	 */
	public static String getCurrentVersion(Context context) {
		// Returns this package's versionName, or an empty string if the package lookup fails.
		String currentVersion = "";
		try {
			PackageManager manager = context.getPackageManager();
			PackageInfo info = manager.getPackageInfo(context.getPackageName(),
					0);
			currentVersion = info.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return currentVersion;
	}

	/**
	 * 获取文件的保存路径
	 * 
	 * @return
	 */
	public static String getFileName(String fileName) {
		String sdcardPath = Environment.getExternalStorageDirectory().getPath();
		String appPath = AppApplication.getContext().getFilesDir().getPath();
		File filePath = new File("");
		// Falls back to the app's own files directory when no card is mounted. The folder is created before
		// the path is returned, and the file itself is not.
		if (PromptManager.isExistSDCard()) {
			// 外部存储
			filePath = new File(sdcardPath + "/" + AppConfig.appName);
		} else {
			// 内部存储
			filePath = new File(appPath + "/" + AppConfig.appName);
		}
		if (!filePath.exists()) {
			filePath.mkdirs();
		}
		// For example, getFileName("a.jpg") with storage mounted yields the external root, then
		// /appName/a.jpg.
		return filePath.getPath() + "/"+fileName;
	}

	/**
	 * 获取图片的保存名称
	 * 
	 * @return
	 */
	public static File getTempPicture() {
		String sdcardPath = Environment.getExternalStorageDirectory().getPath();
		String appPath = AppApplication.getContext().getFilesDir().getPath();
		File path = new File("");
		// The name is the current time in milliseconds, so two calls in the same millisecond
		// return the same file. Unlike getFileName, the file sits directly in the storage root or
		// files directory, and nothing is created on disk.
		if (PromptManager.isExistSDCard()) {
			// 外部存储
			path = new File(sdcardPath, System.currentTimeMillis() + ".jpg");
		} else {
			// 内部存储
			path = new File(appPath, System.currentTimeMillis() + ".jpg");
		}
		return path;
	}


	/**
	 * 返回当前程序名称
	 */
	public static String getApplicationName(Context context) {
		PackageManager packageManager = null;
		ApplicationInfo applicationInfo = null;
		try {
			packageManager = context.getApplicationContext()
					.getPackageManager();
			applicationInfo = packageManager.getApplicationInfo(
					context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			applicationInfo = null;
			e.printStackTrace();
		}
		String applicationName = (String) packageManager
				.getApplicationLabel(applicationInfo);
		return applicationName;
	}

	/**
	 * bitmap转file
	 * @return
	 */
	public static File bitmap2File(Bitmap bm, String fileName) {
		// Returns null for a null bitmap or when writing fails. Otherwise it returns the file at
		// getFileName(fileName), replaced if it already existed, holding a JPEG at quality 100.
		File f = null;
		if(bm == null){
			return f;
		}

		try {
			f = new File(getFileName(fileName));
			try (FileOutputStream bos = new FileOutputStream(f)) {
				bm.compress(Bitmap.CompressFormat.JPEG, 100, bos);
				bos.flush();
			}
		} catch (Exception e) {
			e.printStackTrace();
			f = null;
		}
		return f;
	}
	
	/**
	 * Drawable转bitmap
	 * @param c
	 * @param resId
	 * @return
	 */
	public static Bitmap draw2Bitmap(Context c, int resId) {

		Resources res = c.getResources();
		Bitmap bmp = BitmapFactory.decodeResource(res, resId);

		return bmp;
	}
	
	/**
	 * bitmap转字节数组
	 * @param bm
	 * @return
	 */
	public static byte[] bitmap2Bytes(Bitmap bm) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// PNG is lossless, so the quality argument does not change the output. A null bitmap
		// throws here.
		bm.compress(Bitmap.CompressFormat.PNG, 100, baos);
		return baos.toByteArray();
	}
	
	
	/**
	 * 校验手机号是否正确
	 * @param mobiles 手机号字符串
	 * @return
	 */
	public static boolean isMobile(String mobiles) {
		// The number must have eleven digits: a 1, then one of 3, 5, 7 or 8, then nine more.
		// matches needs the whole string to fit, so 13812345678 passes while 14812345678 or a
		// twelve-digit number fails.
		String telRegex = "[1][3578]\\d{9}";
		if (TextUtils.isEmpty(mobiles)){
			return false;
		}
		else{
			return mobiles.matches(telRegex);
		}
	}
	
	/**
	 * 判断当前版本号和服务器版本号谁大
	 * @param current 当前版本号
	 * @param http 服务器版本号
	 * @return
	 */
	public static boolean whichBig(String current, String http) {

		// Returns true when current is equal to or higher than http, comparing dot-separated parts
		// as integers from the left. Either being empty gives false, and a part that is not a
		// number throws NumberFormatException out of this method.
		if(TextUtils.isEmpty(current) || TextUtils.isEmpty(http)){
			return false;
		}
		String [] currentStr = null;
		if(current.contains(".")){
			currentStr = current.split("\\.");
		}else{
			currentStr = new String[]{current};
		}
		
		String [] httpStr = null;
		if(http.contains(".")){
			httpStr = http.split("\\.");
		}else{
			httpStr = new String[]{http};
		}
		// When current has at least as many parts, only http's parts are compared and current's
		// extra parts are ignored. So 1.2.0 against 1.2 gives true, and 1.2.5 against 1.3 gives
		// false at the second part.
		if(currentStr.length >= httpStr.length){
			
			for(int i = 0 ; i < httpStr.length ;i++){
				
				if(Integer.parseInt(httpStr[i]) > Integer.parseInt(currentStr[i])){
					return false;
				}else if(Integer.parseInt(httpStr[i]) < Integer.parseInt(currentStr[i])){
					return true;
				}
			}
			
			return true;
			
		}else{
			
			// Otherwise the shorter current is compared part by part. 2 against 1.9 gives true at
			// the first part, while 1.0 against 1.0.1 reaches the tail check below, where the 1
			// gives false.
			for(int i = 0 ; i < currentStr.length ;i++){
				
				if(Integer.parseInt(currentStr[i]) > Integer.parseInt(httpStr[i])){
					return true;
				}else if(Integer.parseInt(currentStr[i]) < Integer.parseInt(httpStr[i])){
					return false;
				}
			}
			
			if(currentStr.length == httpStr.length){
				return true;
			}
			// Every extra segment of the server's version must be zero (1.0 against 1.0.0).
			for(int i = currentStr.length ; i < httpStr.length ;i++){
				if(Integer.parseInt(httpStr[i]) > 0){
					return false;
				}
			}
			return true;
			
		}
		
	}
	
	/**
	 * 获得屏幕宽度
	 * @return
	 */
	public static int getScreenWidth(){
		// Width in pixels of the default display, read through the application context.
		WindowManager wm = (WindowManager) AppApplication.getContext().getSystemService(Context.WINDOW_SERVICE);  
		return wm.getDefaultDisplay().getWidth();
	}
	
	/**
	 * 复制
	 * @param act
	 * @param content
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public static void copy(Activity act, String content) {
		try{
		 // Any failure getting the clipboard or setting the text is printed and ignored, so the
		 // caller gets no signal.
		 ClipboardManager mClipboard = (ClipboardManager)act.getSystemService(act.CLIPBOARD_SERVICE);
	      mClipboard.setText(content);
		}catch(Exception e){
			e.printStackTrace();
		}
		
	}
	
	/**
	 * 验证密码
	 * @param psw
	 * @return
	 */
	public static boolean isPSW(String psw){
		// Accepts 6 to 16 ASCII letters or digits that are neither all digits nor all letters.
		// abc123 passes, 123456 and abcdef fail, and any other character such as _ fails. A null
		// psw throws.
		String regex = "^(?![0-9]+$)(?![a-zA-Z]+$)[0-9A-Za-z]{6,16}$";
		return psw.matches(regex);
	}
}
