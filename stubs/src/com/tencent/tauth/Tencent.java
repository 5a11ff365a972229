// Stand-in for the QQ SDK's Tencent entry: no QQ app is reached; it only holds the app id and
// the token the share objects are built with.
package com.tencent.tauth;

import android.content.Context;
import android.util.Log;

public class Tencent {

    /** The app's QQ credentials as the share objects receive them. */
    public static class QQToken {
        private final String appId;

        public QQToken(String appId) {
            this.appId = appId;
        }

        public String getAppId() {
            return appId;
        }
    }

    private final QQToken token;

    private Tencent(String appId) {
        token = new QQToken(appId);
    }

    public static Tencent createInstance(String appId, Context context) {
        Log.d("Tencent", "createInstance " + appId);
        return new Tencent(appId);
    }

    public QQToken getQQToken() {
        return token;
    }
}
