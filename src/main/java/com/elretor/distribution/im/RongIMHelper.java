/*
 * Wraps IM SDK setup, login and profile refresh for the app. initRongIM must run first, from the
 * Application, because connect needs RongIM.init. Both methods check the current process name: SDK
 * init runs in the main and push processes, while event, context and crash-handler setup and every
 * connect run only in the main process. loginRongIM asks the app server for a token, stores it and
 * connects. refreshUserInfo copies a server profile into both the local UserInfos store and the
 * SDK's user cache.
 */
package com.elretor.distribution.im;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.elretor.distribution.AppApplication;
import com.elretor.distribution.common.API;
import com.elretor.distribution.entities.RongLoginTokenEntity;
import com.elretor.distribution.entities.RongUserInfo;
import com.elretor.distribution.im.database.UserInfos;
import com.elretor.distribution.utils.SharedPeferencesUtils;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.ipc.RongExceptionHandler;
import io.rong.imlib.model.UserInfo;

/**
 * 融云IM相关操作工具类
 */

public class RongIMHelper {

    /**
     * Preference keys: RONGIM_TOKEN holds the last token saved by loginRongIM, MY_USERID the id
     * saved by the two-argument connect on success.
     */
    public static final String RONGIM_TOKEN = "rongimToken";
    public static final String MY_USERID = "my_userid";
    /**
     * Compared against getCurProcessName so the push process also gets RongIM.init.
     */
    public static final String RONG_PUSH = "io.rong.push";

    public static void initRongIM(Application app) {
        try {
            String packageName = app.getApplicationInfo().packageName;
            // If getCurProcessName returns null, equals fails and neither branch runs, so nothing
            // is initialised.
            if (packageName.equals(getCurProcessName(app))|| RongIMHelper.RONG_PUSH.equals(getCurProcessName(app))) {
                //初始化融云SDK
                RongIM.init(app);
            }
            if (packageName.equals(getCurProcessName(app.getApplicationContext()))) {
                //初始化云事件
                RongCloudEvent.init(app);
                //初始化全局上下文
                RongIMContext.init(app);
                // Replaces the default uncaught-exception handler for every thread of the main
                // process.
                Thread.setDefaultUncaughtExceptionHandler(new RongExceptionHandler(app));
            }
        } catch (Exception e) {
            // Any setup error is only printed; the app goes on without the setup that did not run.
            e.printStackTrace();
        }
    }

    /**
     * Finds this process's name by matching its pid against the running app processes; returns
     * null when no entry matches.
     */
    public static String getCurProcessName(Context context) {

        int pid = android.os.Process.myPid();
        ActivityManager activityManager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningAppProcessInfo appProcess : activityManager
                .getRunningAppProcesses()) {

            if (appProcess.pid == pid) {
                return appProcess.processName;
            }
        }
        return null;
    }

    /**
     * 连接服务器，在整个应用程序全局，只需要调用一次，需在 RongIM.init() 之后调用。
     *
     * @param token
     */
    public static void connect(Context context, String token) {
        // Outside the main process the call does nothing, so connects from other processes never
        // reach the SDK.
        if (context.getApplicationInfo().packageName.equals(getCurProcessName(context))) {
            RongIM.connect(token, new RongIMClient.ConnectCallback() {
                @Override
                public void onTokenIncorrect() {
                    Log.d("LoginActivity", "--onTokenIncorrect");
                }

                @Override
                public void onSuccess(String userid) {
                    Log.d("LoginActivity", "--onSuccess" + userid);
                    // On success this variant also registers the extra listeners of RongCloudEvent
                    // when it exists, and saves the user id under MY_USERID; the listener variant
                    // below does neither.
                    if (RongCloudEvent.getInstance() != null) {
                        RongCloudEvent.getInstance().setOtherListener();
                    }
                    SharedPeferencesUtils.saveString(AppApplication.getContext(), MY_USERID, userid);
                }

                @Override
                public void onError(RongIMClient.ErrorCode errorCode) {
                    Log.d("LoginActivity", "--onError" + errorCode);
                }
            });
        }
    }

    /**
     * 连接服务器，在整个应用程序全局，只需要调用一次，需在 RongIM.init() 之后调用。
     *
     * @param token
     * @param rongIMConnectListener
     */
    public static void connect(Context context, String token, final RongIMConnectListener rongIMConnectListener) {
        // Same process guard, but results go only to rongIMConnectListener; with a null listener
        // they are just logged.
        if (context.getApplicationInfo().packageName.equals(getCurProcessName(context))) {
            RongIM.connect(token, new RongIMClient.ConnectCallback() {
                @Override
                public void onTokenIncorrect() {
                    Log.d("LoginActivity", "--onTokenIncorrect");
                    if (rongIMConnectListener != null) {
                        rongIMConnectListener.onTokenIncorrect();
                    }
                }

                @Override
                public void onSuccess(String userid) {
                    Log.d("LoginActivity", "--onSuccess" + userid);
                    if (rongIMConnectListener != null) {
                        rongIMConnectListener.onSuccess(userid);
                    }
                }

                @Override
                public void onError(RongIMClient.ErrorCode errorCode) {
                    Log.d("LoginActivity", "--onError" + errorCode);
                    if (rongIMConnectListener != null) {
                        rongIMConnectListener.onError(errorCode);
                    }
                }
            });
        }
    }

    /**
     * 登录融云
     *
     * @param email
     * @param password
     * @param rongIMConnectListener
     */
    public static void loginRongIM(String email, String password, final RongIMConnectListener rongIMConnectListener) {
        API.rongLogin(email, password, 111, RongLoginTokenEntity.class, new API.ApiListener<RongLoginTokenEntity>() {
            @Override
            public void onApiSuccess(int requestCode, RongLoginTokenEntity rongLoginTokenEntity) {
                if (rongLoginTokenEntity != null) {
                    // Only a code that parses to 200 counts as success. The token is saved before
                    // connecting so getRongimToken and later logins see it. Other codes and
                    // onApiFail do nothing, so the listener gets no call.
                    if (Integer.parseInt(rongLoginTokenEntity.code) == 200) {
                        String token = rongLoginTokenEntity.result.token;
                        SharedPeferencesUtils.saveString(AppApplication.getContext(), RONGIM_TOKEN, token);
                        RongIMHelper.connect(AppApplication.getContext(), token, rongIMConnectListener);
                    }
                }
            }

            @Override
            public void onApiFail(int requestCode) {

            }
        });

        // A token saved by an earlier login connects at once; with none, only the reply connects.
        String token = SharedPeferencesUtils.getString(AppApplication.getContext(), RongIMHelper.RONGIM_TOKEN, "");
        if (!TextUtils.isEmpty(token)) {
            RongIMHelper.connect(AppApplication.getContext(), token, rongIMConnectListener);
        }

    }

    /**
     * Returns the saved token, or an empty string when none has been stored.
     */
    public static String getRongimToken() {
        return  SharedPeferencesUtils.getString(AppApplication.getContext(), RongIMHelper.RONGIM_TOKEN, "");
    }

    /**
     * 根据用户id刷新用户信息
     *
     * @param user_id
     */
    public static void refreshUserInfo(String user_id) {
        API.getRongUserInfo(user_id, 1111, RongUserInfo.class, new API.ApiListener<RongUserInfo>() {
            @Override
            public void onApiSuccess(int requestCode, RongUserInfo rongUserInfo) {
                // Only a reply with code "1" is applied; any other code, or a failed request,
                // leaves both caches unchanged.
                if ("1".equals(rongUserInfo.getCode())) {
                    String userName = "", userid = "", portraitUri = "", status = "";
                    UserInfos userfriend = new UserInfos();
                    // Null fields become empty strings, so UserInfos and Uri.parse always receive
                    // non-null values; an empty portrait gives an empty Uri.
                    userName = rongUserInfo.getUsername() == null ? "" : rongUserInfo.getUsername();
                    userid = rongUserInfo.getUserid() == null ? "" : rongUserInfo.getUserid();
                    portraitUri = rongUserInfo.getPortrait() == null ? "" : rongUserInfo.getPortrait();
                    status = rongUserInfo.getStatus() == null ? "" : rongUserInfo.getStatus();
                    userfriend.setUsername(userName);
                    userfriend.setUserid(userid);
                    userfriend.setPortrait(portraitUri);
                    userfriend.setStatus(status);
                    UserInfo user = new UserInfo(userid, userName, Uri.parse(portraitUri));
                    RongIM.getInstance().refreshUserInfoCache(user);
                    // The local store is written only once RongIMContext exists, which initRongIM
                    // sets up in the main process.
                    if (RongIMContext.getInstance() != null) {
                        RongIMContext.getInstance().insertOrReplaceUserInfos(userfriend);
                    }
                    RongIM.getInstance().refreshUserInfoCache(new UserInfo(userid, userName, Uri.parse(portraitUri)));
                }
            }

            @Override
            public void onApiFail(int requestCode) {

            }
        });
    }

    /**
     * Receives the results of the three-argument connect, each method called from the SDK's
     * ConnectCallback of the same name.
     */
    public interface RongIMConnectListener {
        void onSuccess(String userid);

        void onTokenIncorrect();

        void onError(RongIMClient.ErrorCode errorCode);
    }
}
