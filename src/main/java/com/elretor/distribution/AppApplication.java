/*
 * Sets up the app when the process starts. onCreate stores the application context in a static
 * field, configures the push agent and its notification-click handler, starts instant messaging
 * through RongIMHelper, creates the shared AppTransport holder and installs a process-wide crash
 * handler. Other classes such as API reach a Context only through getContext(), so they must not
 * run before onCreate. On an uncaught exception the handler appends the stack trace to a log file
 * when GlobalCache.isDebug is set, shows a toast if it can, and then exits through AppManager. A
 * tapped push notification sends its url to MainActivity, to the current WebActivity, or to a new
 * WebActivity, depending on which activity is in front.
 */
package com.elretor.distribution;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.Toast;

import com.elretor.distribution.common.ActionIntent;
import com.elretor.distribution.common.GlobalCache;
import com.elretor.distribution.im.RongIMHelper;
import com.elretor.distribution.ui.activity.MainActivity;
import com.elretor.distribution.ui.activity.WebActivity;
import com.elretor.distribution.ui.dialog.CommonDialog2Btn;
import com.elretor.distribution.utils.DateUtils;
import com.elretor.distribution.utils.SharedPeferencesUtils;
import com.umeng.message.PushAgent;
import com.umeng.message.UmengNotificationClickHandler;
import com.umeng.message.entity.UMessage;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.HashMap;

public class AppApplication extends Application
{
	/**
	 * Set once in onCreate to the application context. It is static so that code outside any
	 * Activity can read it through getContext.
	 */
	private static Context context;
	private static AppApplication instance;
	private PushAgent mPushAgent;
	private static final String LOG_DIR = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Distribution/log/";
	/**
	 * Evaluated once when the class loads, so every crash in one process run appends to the same
	 * file, named after the time of loading.
	 */
	private static final String LOG_NAME = DateUtils.getCurrentTime() + ".txt";

	public static Context getContext(){
		return context;
	}

	public void onCreate(){
		super.onCreate();

		// Assigned before the other setup steps, so code reached from the calls below already sees
		// a non-null getContext().
		context = getApplicationContext();
		instance = this;
		
		// The agent has to exist before umengHandle runs, because that method registers the click
		// handler on this field.
		mPushAgent = PushAgent.getInstance(this);
		mPushAgent.setDebugMode(false);
		umengHandle();
		
		// RongIM初始化
		RongIMHelper.initRongIM(this);

		// AppTransport is an inner class, not a static one, so it can only be built from an
		// instance like this. The result is published through the static globalCache.
		globalCache = new AppTransport();

		// Installed last, so a crash during the setup steps above is not logged by this handler.
		initExceptionLog();
	}

	public class AppTransport{
		private HashMap<String,Object> globelCacheMap = new HashMap<String,Object>();
	}

	/**
	 * Null until onCreate assigns it.
	 */
	public static AppTransport globalCache;
	
	/**
	 * Reads the stored key from shared preferences on every call and returns an empty string when
	 * none is saved. It depends on getContext, so it is only valid after onCreate.
	 */
	public static String getUniqueKey(){
		return SharedPeferencesUtils.getString(AppApplication.getContext(), "uniqueKey", "");
	}
	
	private void initExceptionLog(){
		Thread.setDefaultUncaughtExceptionHandler(errHandler);
	}

	/**
	 * Runs on the thread that crashed. The log is written first, because AppExit ends the app.
	 */
	private Thread.UncaughtExceptionHandler errHandler = new Thread.UncaughtExceptionHandler() {
		public void uncaughtException(Thread t, Throwable e) {
			writeErrorLog(e);
			// A thread without a Looper can't show a toast; the app still exits.
			if (Looper.myLooper() != null) {
				Toast.makeText(getApplicationContext(), "程序出错了", Toast.LENGTH_SHORT).show();
			}
			AppManager.getInstance().AppExit();
		}
	};

	/**
	 * Formats the throwable's full stack trace, causes included, into a string using an in-memory
	 * PrintStream. It then creates the log directory and file if needed and appends the text.
	 */
	protected void writeErrorLog(Throwable ex){
		if(GlobalCache.isDebug){
			String info = null;
			ByteArrayOutputStream baos = null;
			PrintStream printStream = null;
			try {
				baos = new ByteArrayOutputStream();
				printStream = new PrintStream(baos);
				ex.printStackTrace(printStream);
				byte[] data = baos.toByteArray();
				// PrintStream encoded the text with the platform default charset, and this String
				// decodes it with the same charset.
				info = new String(data);
			} catch (Exception e) {
				e.printStackTrace();
			}finally{
				try {
					if(printStream != null){
						printStream.close();
					}
					if(baos!=null){
						baos.close();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			File file = new File(LOG_DIR);
			if(!file.exists()){
				file.mkdirs();
			}

			file = new File(file,LOG_NAME);
			if(!file.exists()){
				try {
					file.createNewFile();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			FileOutputStream outputStream;
			try {
				// Opening with true selects append mode, so several crashes in one run accumulate
				// in the same file.
				outputStream = new FileOutputStream(file,true);
				outputStream.write(info.getBytes());
				outputStream.close();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	/** 
     * 友盟自定义处理通知栏消息点击
     */
	private void umengHandle(){
		// Decides what a tap does based on AppManager's current activity. With no activity,
		// MainActivity starts with the url as an extra. With a WebActivity in front, the user
		// confirms and the url loads in place. Otherwise the user confirms and a new WebActivity
		// opens.
		UmengNotificationClickHandler notificationClickHandler = new UmengNotificationClickHandler() {
			@Override
			public void openUrl(Context context, final UMessage uMessage) {
				// Read once when the tap arrives. The dialog callbacks use this captured activity,
				// not whichever one is in front when the user confirms.
				final Activity currentActivity = AppManager.getInstance().getCurrentActivity();
				if (currentActivity == null) {
					Intent intent = new Intent(getContext(), MainActivity.class);
					intent.putExtra(ActionIntent.ActionUrl, uMessage.url);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					// NEW_TASK is required because startActivity is called on the Application,
					// which is not an Activity context.
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);
				} else if (currentActivity instanceof WebActivity) {
					CommonDialog2Btn dialog = new CommonDialog2Btn(currentActivity);
					dialog.setText("提示", "确定打开推送消息", "取消", "确定");
					dialog.setSelectedListener(new CommonDialog2Btn.OnDialogListener() {
						
						// pushUrl is non-null only while loadPushUrl runs and is reset to null
						// right afterwards.
						@Override
						public void onSure() {
							((WebActivity) currentActivity).pushUrl = uMessage.url;
							((WebActivity) currentActivity).loadPushUrl();
							((WebActivity) currentActivity).pushUrl = null;
						}
						
						@Override
						public void onCancel() {
							
						}
					});
					dialog.show();
		        } else {
		        	// Other foreground activities get the same prompt, but confirming launches a
		        	// fresh WebActivity instead of reusing one.
		        	CommonDialog2Btn dialog = new CommonDialog2Btn(currentActivity);
					dialog.setText("提示", "确定打开推送消息", "取消", "确定");
					dialog.setSelectedListener(new CommonDialog2Btn.OnDialogListener() {
						
						@Override
						public void onSure() {
							Intent intent = new Intent(getContext(), WebActivity.class);
				            intent.putExtra(ActionIntent.ActionUrl, uMessage.url);
				            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				            startActivity(intent);
						}
						
						@Override
						public void onCancel() {
							
						}
					});
					dialog.show();
		        }
			}
		};
		// The agent calls this handler's openUrl override when a notification that opens a url is
		// tapped.
		mPushAgent.setNotificationClickHandler(notificationClickHandler);
	}
}
