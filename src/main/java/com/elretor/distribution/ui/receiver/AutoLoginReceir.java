/*
 * Runs a silent login whenever the broadcast it is registered for arrives. It reads the saved
 * account and password and, only when both are non-empty, starts LoginUtils.login with itself as
 * the callback, then records an analytics sign-in before the result is known. Its own success and
 * failure callbacks do nothing.
 */
package com.elretor.distribution.ui.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.elretor.distribution.utils.LoginUtils;
import com.umeng.analytics.MobclickAgent;

public class AutoLoginReceir extends BroadcastReceiver implements LoginUtils.LoginCallBack {

    private LoginUtils loginUtils;

    @Override
    public void onReceive(Context context, Intent intent) {
        loginUtils = LoginUtils.getInstance();
        String account = LoginUtils.getInstance().getUserAccount();
        String password = LoginUtils.getInstance().getUserPassword();
        if (!TextUtils.isEmpty(account) && !TextUtils.isEmpty(password)) {
            loginUtils.login(account, password, this);
            MobclickAgent.onProfileSignIn("AUTO", account);
        }
    }

    @Override
    public void onSuccess() {

    }

    @Override
    public void onFail() {

    }
}
