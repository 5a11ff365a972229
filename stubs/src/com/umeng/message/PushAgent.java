// Stand-in for the Umeng push SDK's PushAgent: no push service; keeps what the app sets (enabled,
// sound setting, click handler) and logs each call.
// Hook: getNotificationClickHandler().openUrl(context, new UMessage(url)) plays a click on a push
// notification, as the push service would.
package com.umeng.message;

import android.content.Context;
import android.util.Log;

public class PushAgent {

    private static final String TAG = "PushAgent";
    private static PushAgent sInstance;

    private boolean enabled;
    private int notificationPlaySound;
    private UmengNotificationClickHandler clickHandler;

    public static synchronized PushAgent getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new PushAgent();
        }
        return sInstance;
    }

    public void setDebugMode(boolean debugMode) {
        Log.d(TAG, "setDebugMode " + debugMode);
    }

    public void enable() {
        Log.d(TAG, "enable");
        enabled = true;
    }

    public void disable() {
        Log.d(TAG, "disable");
        enabled = false;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setNotificationPlaySound(int mode) {
        Log.d(TAG, "setNotificationPlaySound " + mode);
        notificationPlaySound = mode;
    }

    public int getNotificationPlaySound() {
        return notificationPlaySound;
    }

    public void setNotificationClickHandler(UmengNotificationClickHandler handler) {
        Log.d(TAG, "setNotificationClickHandler " + handler);
        clickHandler = handler;
    }

    public UmengNotificationClickHandler getNotificationClickHandler() {
        return clickHandler;
    }
}
