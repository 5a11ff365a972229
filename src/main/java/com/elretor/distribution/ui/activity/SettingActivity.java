/*
 * Settings screen that shows the signed-in user's nickname, phone and round portrait, and sends
 * each tap to a sub-screen, a cache clear, a version check or a logout. onResume calls updateData
 * every time the screen comes back, so values other screens have saved to shared preferences show
 * up here. A nickname edit also returns through onActivityResult, which saves it through
 * LoginUtils. The version check sends API request 12; its listener either opens the download
 * dialog or posts to the handler, which shows a "latest version" dialog. Logout signs out of
 * LoginUtils and RongIM, stores isLogined as false and returns to MainActivity's home tab.
 */
package com.elretor.distribution.ui.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elretor.distribution.AppApplication;
import com.elretor.distribution.R;
import com.elretor.distribution.common.API;
import com.elretor.distribution.common.ActionIntent;
import com.elretor.distribution.entities.VersionEntity;
import com.elretor.distribution.ui.BaseActivity;
import com.elretor.distribution.ui.dialog.CommonDialog1Btn;
import com.elretor.distribution.ui.dialog.CommonDialog2Btn;
import com.elretor.distribution.utils.AsyncImageLoader;
import com.elretor.distribution.utils.LoginUtils;
import com.elretor.distribution.utils.PicUtils;
import com.elretor.distribution.utils.PromptManager;
import com.elretor.distribution.utils.SharedPeferencesUtils;
import com.elretor.distribution.utils.UploadVersionUtil;

import io.rong.imkit.RongIM;

public class SettingActivity extends BaseActivity implements View.OnClickListener{

    private ImageButton ib_back;
    private TextView tv_title;

    private ImageView iv_photo;
    private TextView tv_nick1;
    private RelativeLayout rl_nick;
    private TextView tv_nick2;
    private RelativeLayout rl_phone;
    private TextView tv_phone;

    private Button btn_clear;
    private Button btn_push;
    private Button btn_update_version;
    private Button btn_about;
    private Button btn_exit;

    /**
     * updateData fills both from shared preferences, and onActivityResult replaces real_name. They
     * are passed as extras to the nickname and phone screens, so they hold the last values shown.
     */
    private String real_name;
    private String user_name;

    @Override
    protected int getContentViewId() {
        return R.layout.activity_setting;
    }

    @Override
    protected void init() {
        // Every view field is looked up here, and setListener and updateData dereference these
        // fields, so this lookup has to come first.
        ib_back = (ImageButton) findViewById(R.id.ib_back);
        tv_title = (TextView) findViewById(R.id.tv_title);

        iv_photo = (ImageView) findViewById(R.id.iv_photo);
        tv_nick1 = (TextView) findViewById(R.id.tv_nick1);
        rl_nick = (RelativeLayout) findViewById(R.id.rl_nick);
        tv_nick2 = (TextView) findViewById(R.id.tv_nick2);
        rl_phone = (RelativeLayout) findViewById(R.id.rl_phone);
        tv_phone = (TextView) findViewById(R.id.tv_phone);

        btn_clear = (Button) findViewById(R.id.btn_clear);
        btn_push = (Button) findViewById(R.id.btn_push);
        btn_update_version = (Button) findViewById(R.id.btn_update_version);
        btn_about = (Button) findViewById(R.id.btn_about);
        btn_exit = (Button) findViewById(R.id.btn_exit);
    }

    @Override
    protected void setListener() {
        ib_back.setOnClickListener(this);
        rl_nick.setOnClickListener(this);
        rl_phone.setOnClickListener(this);
        btn_clear.setOnClickListener(this);
        btn_push.setOnClickListener(this);
        btn_update_version.setOnClickListener(this);
        btn_about.setOnClickListener(this);
        btn_exit.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        tv_title.setText("设置");
    }

    @Override
    protected void processLogic() {

    }

    /**
     * Example: with real_name stored as "" both nickname labels show the placeholder text, and any
     * non-empty value fills both. An empty user_name leaves tv_phone with its current text rather
     * than clearing it.
     */
    private void updateData(){
        real_name = SharedPeferencesUtils.getString(AppApplication.getContext(), "real_name", "");
        user_name = SharedPeferencesUtils.getString(AppApplication.getContext(), "user_name", "");
        if(TextUtils.isEmpty(real_name)){
            tv_nick1.setText("未设置昵称");
            tv_nick2.setText("未设置昵称");
        }else{
            tv_nick1.setText(real_name);
            tv_nick2.setText(real_name);
        }
        if(!TextUtils.isEmpty(user_name)){
            tv_phone.setText(user_name);
        }
        loadPhoto();
    }

    /**
     * With no stored portrait URL the ImageView keeps its current image. Otherwise the async
     * loader passes the bitmap to the callback, and PicUtils rounds it before it is shown.
     */
    private void loadPhoto(){
        String url = SharedPeferencesUtils.getString(AppApplication.getContext(), "portrait", "");
        if(!TextUtils.isEmpty(url)){
            AsyncImageLoader.getInstance().loadBitmep(iv_photo, url, new AsyncImageLoader.ImageCallback() {
                @Override
                public void imageLoaded(View iv, Bitmap result) {
                    ((ImageView) iv).setImageBitmap(PicUtils.toRoundBitmap(result));
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        // Each case matches a view registered in setListener. Any other id falls to default and is
        // ignored.
        switch (v.getId()) {
            case R.id.rl_nick:
                modifyNick();
                break;
            case R.id.rl_phone:
                modifyPhone();
                break;
            case R.id.btn_clear:
                clearCache();
                break;
            case R.id.btn_push:
                managePush();
                break;
            case R.id.btn_update_version:
                updateVersion();
                break;
            case R.id.btn_about:
                about();
                break;
            case R.id.btn_exit:
                logout();
                break;
            case R.id.ib_back:
                back();
                break;
            default:
                break;
        }
    }

    private void back(){
        // Rather than only finishing, this opens MainActivity with FLAG_ACTIVITY_CLEAR_TOP. If
        // MainActivity is already in the task, the activities above it, this one included, are
        // removed, and the "whichpage" extra picks the "my" tab.
        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra("whichpage", ActionIntent.FRAGMENT_MY);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        pageSwitch();
    }

    private void modifyNick(){
        Intent intent = new Intent(this, ModifyUserInfoActivity.class);
        // The same constant is both the "whichpage" extra and the request code. onActivityResult
        // matches on that request code to pick up the edited nickname.
        intent.putExtra("whichpage", ActionIntent.MODIFY_USER_INFO_NICK);
        intent.putExtra("modify_user_info", real_name);
        startActivityForResult(intent, ActionIntent.MODIFY_USER_INFO_NICK);
        pageSwitch();
    }

    private void modifyPhone(){
        Intent intent = new Intent(this, PhoneManageActivity.class);
        // The phone screen gets user_name as it was last read in updateData. Any change made there
        // reaches this screen on the next onResume.
        intent.putExtra("phone",user_name);
        startActivity(intent);
        pageSwitch();
    }

    private void clearCache(){
        // The toast appears only after the 500 ms sleep completes. If the sleep is interrupted,
        // the trace is printed and no toast is shown.
        try {
            LoginUtils.getInstance().clearWebViewCache(1);
            Thread.sleep(500);
            showToastShort("清除成功");
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    private void managePush(){
        Intent intent = new Intent(this, PushManageActivity.class);
        startActivity(intent);
        pageSwitch();
    }

    private void updateVersion() {
        // The loading dialog is opened before the request, and both listener callbacks dismiss it.
        // The 12 comes back as requestCode.
        showLoadingDialog();
        API.updateVersion(new UpdateVersionListener(), 12, VersionEntity.class);
    }

    private class UpdateVersionListener implements API.ApiListener<VersionEntity> {
        @Override
        public void onApiSuccess(int requestCode, VersionEntity versionEntity) {
            dismissLoadingDialog();
            String code = versionEntity.code;
            // Only code "1" leads to a version comparison. Any other code also shows the no-update
            // dialog, just as an up-to-date result does.
            if ("1".equals(code)) {
                String downloadurl = versionEntity.result.downloadurl;
                String version = versionEntity.result.version;
                String currentVersion = PromptManager.getCurrentVersion(AppApplication.getContext());
                // The boolean is read as "already current": true posts to the handler for the
                // no-update dialog, and false opens the download dialog with downloadurl.
                boolean isUpToDate = PromptManager.whichBig(currentVersion, version);
                if (!isUpToDate) {
                    UploadVersionUtil.showUploadVersionDialog(SettingActivity.this, downloadurl);
                } else {
                    handler.sendEmptyMessage(0);
                }
            } else {
                handler.sendEmptyMessage(0);
            }
        }

        @Override
        public void onApiFail(int requestCode) {
            dismissLoadingDialog();
            showToastShort("版本更新失败");
        }
    }

    /**
     * Created with the no-argument constructor, so it runs on the looper of the thread that built
     * the activity. handleMessage ignores msg.what, so any message shows the dialog.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            showNoUpdateVersionDialog();
        }
    };

    private void showNoUpdateVersionDialog() {
        CommonDialog1Btn commonDialog1Btn = new CommonDialog1Btn(this);
        commonDialog1Btn.setText("提示", "当前版本已是最新版本");
        commonDialog1Btn.show();
    }

    private void about(){
        Intent intent = new Intent(this, AboutActivity.class);
        startActivity(intent);
        pageSwitch();
    }

    private void logout(){
        showExitSystemDialog();
    }

    /**
     * Confirming runs the logout steps in onSure. onCancel does nothing, so any dismissing is left
     * to CommonDialog2Btn.
     */
    private void showExitSystemDialog() {
        CommonDialog2Btn commonDialog2Btn = new CommonDialog2Btn(this);
        commonDialog2Btn.setText("提示", "确定退出", "取消", "确定");
        commonDialog2Btn.setSelectedListener(new CommonDialog2Btn.OnDialogListener() {
            public void onSure() {
                try {
                    showLoadingDialog();
                    // The app session is cleared first, then the RongIM session, and exitSuccess
                    // runs only after the 500 ms sleep; an interrupt skips exitSuccess.
                    LoginUtils.getInstance().logout();
                    RongIM.getInstance().logout();
                    showLoadingDialog();
                    Thread.sleep(500);
                    exitSuccess();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

            }
            public void onCancel() {

            }
        });
        commonDialog2Btn.show();
    }

    /**
     * Starting MainActivity with CLEAR_TOP and the home-tab extra drops this screen from the
     * stack. Saving isLogined as false is what stops SplashActivity from auto-logging in on the
     * next launch.
     */
    private void exitSuccess(){
        dismissLoadingDialog();
        showToastShort("退出成功");
        Intent intent = new Intent(SettingActivity.this, MainActivity.class);
        intent.putExtra("whichpage", ActionIntent.FRAGMENT_HOME);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        SharedPeferencesUtils.saveBoolean(AppApplication.getContext(), "isLogined", false);
        pageSwitch();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the nickname request is handled, and resultCode is not checked: a non-null data
        // intent is enough. onResume runs next and calls updateData, which reads real_name from
        // preferences again, so the labels end up showing the stored value.
        switch (requestCode) {
            case ActionIntent.MODIFY_USER_INFO_NICK:
                if (data != null) {
                    real_name = data.getStringExtra("modify_user_info_result");
                    tv_nick1.setText(real_name);
                    tv_nick2.setText(real_name);
                    LoginUtils.getInstance().saveNick(real_name);
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        updateData();
    }
}
