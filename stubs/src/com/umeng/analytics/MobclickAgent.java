// Stand-in for Umeng analytics (MobclickAgent): sends nothing; logs each event and keeps the
// signed-in profile and the page being viewed.
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

public class MobclickAgent {

    private static final String TAG = "MobclickAgent";
    private static String profileId;
    private static String currentPage;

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
        currentPage = page;
    }

    public static void onPageEnd(String page) {
        Log.d(TAG, "onPageEnd " + page);
        if (page != null && page.equals(currentPage)) {
            currentPage = null;
        }
    }

    public static void onResume(Context context) {
        Log.d(TAG, "onResume " + context.getClass().getSimpleName());
    }

    public static void onPause(Context context) {
        Log.d(TAG, "onPause " + context.getClass().getSimpleName());
    }

    public static String getProfileId() {
        return profileId;
    }

    public static String getCurrentPage() {
        return currentPage;
    }
}
