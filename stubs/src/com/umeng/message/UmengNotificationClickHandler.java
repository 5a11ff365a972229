// Stand-in for the Umeng push SDK's UmengNotificationClickHandler: the app overrides openUrl; the
// push service (a host or test, through PushAgent.getNotificationClickHandler()) calls it when a
// notification carrying a URL is clicked.
package com.umeng.message;

import android.content.Context;
import android.util.Log;

import com.umeng.message.entity.UMessage;

public class UmengNotificationClickHandler {

    public void openUrl(Context context, UMessage msg) {
        Log.d("UmengNotificationClick", "openUrl " + (msg == null ? null : msg.url));
    }
}
