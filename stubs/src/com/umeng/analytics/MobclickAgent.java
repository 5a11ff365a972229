// Stand-in for Umeng analytics (MobclickAgent): sends nothing; logs each event and keeps the
// signed-in profile for the sign-off log.
package com.umeng.analytics;

import android.util.Log;

public class MobclickAgent {

    private static final String TAG = "MobclickAgent";
    private static String profileId;

    public static void onProfileSignIn(String id) {
        onProfileSignIn("default", id);
    }

    public static void onProfileSignIn(String provider, String id) {
        Log.d(TAG, "onProfileSignIn " + provider + " " + id);
        profileId = id;
    }

    public static void onProfileSignOff() {
        Log.d(TAG, "onProfileSignOff " + profileId);
        profileId = null;
    }

    public static void onPageStart(String page) {
        Log.d(TAG, "onPageStart " + page);
    }

    public static void onPageEnd(String page) {
        Log.d(TAG, "onPageEnd " + page);
    }
}
