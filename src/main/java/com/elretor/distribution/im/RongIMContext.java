/*
 * Keeps 融云 user records in a private SharedPreferences file, one Gson JSON string per user, stored
 * under "userinfo_" followed by the userid. init must run first: getInstance returns null before
 * it, and each init call replaces the instance.
 */
package com.elretor.distribution.im;

import android.content.Context;
import android.content.SharedPreferences;

import com.elretor.distribution.im.database.UserInfos;
import com.google.gson.Gson;

/**
 * 融云全局上下文：本地保存的用户信息与偏好设置
 */
public class RongIMContext {

    private static final String PREFS_NAME = "rongim_context";
    private static final String USER_INFO_PREFIX = "userinfo_";

    private static RongIMContext mRongIMContext;

    private final SharedPreferences mPreferences;
    private final Gson mGson = new Gson();

    private RongIMContext(Context context) {
        mPreferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static void init(Context context) {
        mRongIMContext = new RongIMContext(context.getApplicationContext());
    }

    public static RongIMContext getInstance() {
        return mRongIMContext;
    }

    public SharedPreferences getSharedPreferences() {
        return mPreferences;
    }

    /**
     * 保存（或替换）一个用户的信息，以userid为键
     */
    public void insertOrReplaceUserInfos(UserInfos userInfos) {
        if (userInfos == null || userInfos.getUserid() == null) {
            return;
        }
        // apply writes to disk in the background but updates the in-memory preferences at once, so
        // a read right after sees the new value; a second save under the same userid overwrites
        // the first.
        mPreferences.edit().putString(USER_INFO_PREFIX + userInfos.getUserid(), mGson.toJson(userInfos)).apply();
    }

    /**
     * 取本地保存的用户信息，没有时返回null
     */
    public UserInfos getUserInfosById(String userId) {
        // For userId "42" the key read is "userinfo_42"; an absent key gives null rather than an
        // empty record.
        String json = mPreferences.getString(USER_INFO_PREFIX + userId, null);
        return json == null ? null : mGson.fromJson(json, UserInfos.class);
    }
}
