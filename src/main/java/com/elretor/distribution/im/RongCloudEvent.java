/*
 * Bridges RongIM to the app once init has run. The single instance answers RongIM's user-info
 * lookups from the RongIMContext store. After setOtherListener is called, it also turns
 * unread-count changes into broadcasts. init must come before getInstance, which returns null
 * until then, and setOtherListener does nothing while RongIM has no instance.
 */
package com.elretor.distribution.im;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.elretor.distribution.im.database.UserInfos;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.UserInfo;

/**
 * 融云事件监听：提供用户信息，未读消息数变化时发出广播（MainActivity的UnReadMessageReceiver接收）
 */
public class RongCloudEvent implements RongIM.UserInfoProvider, RongIM.OnReceiveUnreadCountChangedListener {

    private static final String TAG = "RongCloudEvent";
    public static final String ACTION_UNREAD_MESSAGE = "android.intent.action.UnReadMessageReceiver";

    private static RongCloudEvent mRongCloudInstance;

    private final Context mContext;

    private RongCloudEvent(Context context) {
        mContext = context;
        // Registering here puts the provider in place as soon as init runs, before any lookup can
        // arrive.
        RongIM.setUserInfoProvider(this, true);
    }

    public static void init(Context context) {
        if (mRongCloudInstance == null) {
            synchronized (RongCloudEvent.class) {
                if (mRongCloudInstance == null) {
                    // The application context is kept, so the singleton holds no activity alive;
                    // the second null check inside the lock keeps concurrent init calls from
                    // building two instances.
                    mRongCloudInstance = new RongCloudEvent(context.getApplicationContext());
                }
            }
        }
    }

    public static RongCloudEvent getInstance() {
        return mRongCloudInstance;
    }

    /**
     * 连接成功后注册的监听
     */
    public void setOtherListener() {
        if (RongIM.getInstance() != null) {
            RongIM.getInstance().setOnReceiveUnreadCountChangedListener(this);
        }
    }

    /**
     * 本地有保存时直接返回；否则从服务器刷新（刷新结果写入融云缓存与本地），先返回null
     */
    @Override
    public UserInfo getUserInfo(String userId) {
        UserInfos userInfos = RongIMContext.getInstance() != null ? RongIMContext.getInstance().getUserInfosById(userId) : null;
        if (userInfos != null) {
            return new UserInfo(userInfos.getUserid(), userInfos.getUsername(), Uri.parse(userInfos.getPortrait()));
        }
        // On a miss RongIM gets null this time, and the refresh is left to RongIMHelper.
        RongIMHelper.refreshUserInfo(userId);
        return null;
    }

    @Override
    public void onUnreadCountChanged(int count) {
        Log.d(TAG, "unread count: " + count);
        // The count travels in the "unread" extra, and receivers must filter on
        // ACTION_UNREAD_MESSAGE to get it.
        Intent intent = new Intent(ACTION_UNREAD_MESSAGE);
        intent.putExtra("unread", count);
        mContext.sendBroadcast(intent);
    }
}
