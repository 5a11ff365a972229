// Stand-in for the RongCloud IM kit (io.rong.imkit.RongIM): no connection and no chat UI.
//
// Token rule: a token "rongtoken-<userid>" (the form the replacement server issues at login)
// connects as <userid> and answers ConnectCallback.onSuccess(<userid>); an empty, null or any
// other token answers onTokenIncorrect(). Before init(), connect answers onError(NOT_INITIALIZED).
// Callbacks come on the main thread.
//
// Hooks for a host or test: getLastStarted() ("conversationlist" or "private:<id>:<title>"),
// getCurrentUserId(), getUserInfoCache(id), and deliverUnreadCount(n), which
// plays an unread-count change and reaches the listener set with
// setOnReceiveUnreadCountChangedListener.
package io.rong.imkit;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.UserInfo;

import java.util.HashMap;
import java.util.Map;

public class RongIM {

    private static final String TAG = "RongIM";
    public static final String TOKEN_PREFIX = "rongtoken-";

    public interface UserInfoProvider {
        /** The user's info, or null when it is not known yet (then refreshUserInfoCache supplies it). */
        UserInfo getUserInfo(String userId);
    }

    public interface OnReceiveUnreadCountChangedListener {
        void onUnreadCountChanged(int count);
    }

    private static RongIM sInstance;
    private static UserInfoProvider sUserInfoProvider;

    private final Map<String, UserInfo> userInfoCache = new HashMap<String, UserInfo>();
    private String currentUserId;
    private String lastStarted;
    private OnReceiveUnreadCountChangedListener unreadListener;

    public static synchronized void init(Context context) {
        if (sInstance == null) {
            sInstance = new RongIM();
        }
        Log.d(TAG, "init " + context.getPackageName());
    }

    /** Null until init() has been called. */
    public static RongIM getInstance() {
        return sInstance;
    }

    public static void connect(final String token, final RongIMClient.ConnectCallback callback) {
        Log.d(TAG, "connect token=" + token);
        final RongIM im = sInstance;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (im == null) {
                    if (callback != null) callback.onError(RongIMClient.ErrorCode.NOT_INITIALIZED);
                    return;
                }
                if (token == null || !token.startsWith(TOKEN_PREFIX) || token.length() == TOKEN_PREFIX.length()) {
                    if (callback != null) callback.onTokenIncorrect();
                    return;
                }
                im.currentUserId = token.substring(TOKEN_PREFIX.length());
                if (callback != null) callback.onSuccess(im.currentUserId);
            }
        });
    }

    public static void setUserInfoProvider(UserInfoProvider provider, boolean isCacheUserInfo) {
        Log.d(TAG, "setUserInfoProvider cache=" + isCacheUserInfo);
        sUserInfoProvider = provider;
    }

    public void setOnReceiveUnreadCountChangedListener(OnReceiveUnreadCountChangedListener listener) {
        Log.d(TAG, "setOnReceiveUnreadCountChangedListener " + listener);
        unreadListener = listener;
    }

    public void startConversationList(Context context) {
        lastStarted = "conversationlist";
        Log.d(TAG, "startConversationList user=" + currentUserId);
    }

    /** Records the chat and, like a chat screen would, asks the provider for an unknown target's info. */
    public void startPrivateChat(Context context, String targetUserId, String title) {
        lastStarted = "private:" + targetUserId + ":" + title;
        Log.d(TAG, "startPrivateChat " + targetUserId + " " + title + " user=" + currentUserId);
        if (!TextUtils.isEmpty(targetUserId) && getUserInfoCache(targetUserId) == null && sUserInfoProvider != null) {
            UserInfo info = sUserInfoProvider.getUserInfo(targetUserId);
            if (info != null) {
                refreshUserInfoCache(info);
            }
        }
    }

    public void logout() {
        Log.d(TAG, "logout " + currentUserId);
        currentUserId = null;
    }

    public void refreshUserInfoCache(UserInfo userInfo) {
        Log.d(TAG, "refreshUserInfoCache " + userInfo);
        if (userInfo != null && userInfo.getUserId() != null) {
            synchronized (userInfoCache) {
                userInfoCache.put(userInfo.getUserId(), userInfo);
            }
        }
    }

    public UserInfo getUserInfoCache(String userId) {
        synchronized (userInfoCache) {
            return userInfoCache.get(userId);
        }
    }

    public String getCurrentUserId() {
        return currentUserId;
    }

    public String getLastStarted() {
        return lastStarted;
    }

    /** Host/test hook: the unread count changed to count; the registered listener hears it on the main thread. */
    public void deliverUnreadCount(final int count) {
        Runnable r = new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "unread count " + count);
                if (unreadListener != null) {
                    unreadListener.onUnreadCountChanged(count);
                }
            }
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            new Handler(Looper.getMainLooper()).post(r);
        }
    }
}
