/*
 * Launch screen that opens the next screen after a two-second delayed Handler message. While it
 * waits, it clears the web view cache and, when the isLogined flag is set, starts
 * LoginUtils.autoLogin. The handler compares the running version with the one stored in
 * preferences. A different value, as on first install or after an update, saves the new version
 * and opens the user guide; a match opens MainActivity. onDestroy removes the pending message.
 */
package com.elretor.distribution.ui.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.elretor.distribution.R;
import com.elretor.distribution.ui.BaseActivity;
import com.elretor.distribution.utils.AnimationUtils;
import com.elretor.distribution.utils.LoginUtils;
import com.elretor.distribution.utils.PromptManager;
import com.elretor.distribution.utils.SharedPeferencesUtils;

public class SplashActivity extends BaseActivity{

    @Override
    protected int getContentViewId() {
        return R.layout.activity_splash;
    }

    @Override
    protected void init() {

    }

    @Override
    protected void setListener() {
        // The cache is cleared in the setListener hook, with mode 0, while SettingActivity's
        // clear-cache button passes 1.
        LoginUtils.getInstance().clearWebViewCache(0);
    }

    @Override
    protected void initData() {
        // The delayed message is queued before auto-login starts, so the two-second wait does not
        // depend on how long login takes.
        hanlder.sendEmptyMessageDelayed(0, 2000);
        boolean isLogined = SharedPeferencesUtils.getBoolean(this, "isLogined", false);
        if(isLogined){
            //读取信息
            LoginUtils.getInstance().autoLogin();
        }
    }

    @Override
    protected void processLogic() {

    }

    Handler hanlder = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            //判断版本号
            String currentVersion = PromptManager.getCurrentVersion(SplashActivity.this);
            String version = SharedPeferencesUtils.getString(SplashActivity.this, "version", "");
            // Example: on a fresh install the stored version is "", which differs from the current
            // one, so the guide opens. The version is saved first, so the next launch goes
            // straight to MainActivity.
            if(!currentVersion.equals(version)){
                SharedPeferencesUtils.saveString(SplashActivity.this, "version", currentVersion);
                Intent intent = new Intent(SplashActivity.this, UserGuideActivity.class);
                startActivity(intent);

                AnimationUtils.switchActivityFade(SplashActivity.this);

                finish();
            }else {
                Intent intent = new Intent(SplashActivity.this, MainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);

                AnimationUtils.switchActivityFade(SplashActivity.this);

                finish();
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Left within the two seconds: the next screen no longer opens.
        hanlder.removeCallbacksAndMessages(null);
    }
}
