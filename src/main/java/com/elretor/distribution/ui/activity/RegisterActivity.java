/*
 * Drives a sign-up screen: the user enters a phone number, requests an SMS code, then submits
 * number, code and password, and on success it logs straight in and routes onward. Clicks arrive
 * through onClick. Each network call goes out through API with a request code (1 sends the code, 2
 * registers, 3 logs in), and every reply comes back to onApiSuccess or onApiFail keyed by that
 * code. The phone and password read in register are kept in fields because the later login steps
 * reuse them. The count field and handler run a one-second countdown on the code button, which
 * recoverCode can cut short.
 */
package com.elretor.distribution.ui.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elretor.distribution.AppApplication;
import com.elretor.distribution.R;
import com.elretor.distribution.common.API;
import com.elretor.distribution.common.ActionIntent;
import com.elretor.distribution.entities.CommonEntity;
import com.elretor.distribution.entities.LoginEntity;
import com.elretor.distribution.ui.BaseActivity;
import com.elretor.distribution.utils.LoginUtils;
import com.elretor.distribution.utils.PromptManager;
import com.elretor.distribution.utils.SharedPeferencesUtils;
import com.elretor.distribution.wxapi.WXEntryActivity;

public class RegisterActivity extends BaseActivity implements  View.OnClickListener,API.ApiListener {
    private ImageButton ib_back;
    private TextView tv_title;
    private Button btn_code;
    private EditText et_phone;
    private EditText et_code;
    private EditText et_pwd;
    private Button btn_register;
    private LinearLayout ll_login;
    private ImageButton ib_delete_phone;
    private ImageButton ib_delete_code;
    private ImageButton ib_delete_pwd;
    private Intent mIntent;
    /**
     * Page the user came from, read from the "whichpage" extra. It is passed back to the login
     * screen and, after a successful login, picks where to go next.
     */
    private int whichPage;
    /**
     * Seconds left on the code-button countdown. It is 60 when idle, drops by one each second
     * while the button is locked, and is set back to 60 when the countdown ends.
     */
    private int count = 60;
    /**
     * These three fields are filled in register, so the login that follows a successful sign-up
     * (request codes 2 and 3) uses the same phone and password.
     */
    private String phone;
    private String code;
    private String pwd;

    @Override
    protected int getContentViewId() {
        return R.layout.activity_register;
    }

    @Override
    protected void init() {
        mIntent = getIntent();
        ib_back = (ImageButton) findViewById(R.id.ib_back);
        tv_title = (TextView) findViewById(R.id.tv_title);
        btn_code = (Button) findViewById(R.id.btn_code);
        et_phone = (EditText) findViewById(R.id.et_phone);
        et_code = (EditText) findViewById(R.id.et_code);
        et_pwd = (EditText) findViewById(R.id.et_pwd);
        btn_register = (Button) findViewById(R.id.btn_register);
        ll_login = (LinearLayout) findViewById(R.id.ll_login);
        ib_delete_phone = (ImageButton) findViewById(R.id.ib_delete_phone);
        ib_delete_code = (ImageButton) findViewById(R.id.ib_delete_code);
        ib_delete_pwd = (ImageButton) findViewById(R.id.ib_delete_pwd);
    }

    @Override
    protected void setListener() {
        // Relies on init having bound every view first. All these views share this activity as
        // listener and are told apart by id in onClick.
        ib_back.setOnClickListener(this);
        btn_code.setOnClickListener(this);
        btn_register.setOnClickListener(this);
        ll_login.setOnClickListener(this);
        ib_delete_phone.setOnClickListener(this);
        ib_delete_code.setOnClickListener(this);
        ib_delete_pwd.setOnClickListener(this);


        // Each watcher turns its field's text back to the normal colour, undoing the red set by a
        // failed check, and shows its clear button only while the field holds non-blank text.
        et_phone.addTextChangedListener(new PhoneTextWatcher());
        et_code.addTextChangedListener(new CodeTextWatcher());
        et_pwd.addTextChangedListener(new PwdTextWatcher());
    }

    @Override
    protected void initData() {
        // Defaults to -1 when the caller sent no page.
        whichPage = mIntent.getIntExtra("whichpage",-1);
        // 设置 Title
        tv_title.setText("优品注册");
    }

    @Override
    protected void processLogic() {

    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_code:  //发送验证码
                getCode();
                break;
            case R.id.ib_delete_phone:
                et_phone.setText("");
                break;
            case R.id.ib_delete_code:
                et_code.setText("");
                break;
            case R.id.ib_delete_pwd:
                et_pwd.setText("");
                break;
            case R.id.btn_register:
                register();
                break;
            case R.id.ll_login:
                login();
                break;
            case R.id.ib_back:  //返回
                goBack();
                break;
        }
    }

    /**
     * Each message moves the countdown one step. While count is positive it shows the seconds
     * left, decrements count, keeps the button locked and posts the next message. Once count is 0
     * it unlocks the button and resets count to 60. Starting from getCode, the button reads 60,
     * 59, ... down to 1 about a second apart, and the message after the 1 restores it.
     */
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if (count > 0){
                btn_code.setText(count-- +"秒后重新发送");
                btn_code.setClickable(false);
                btn_code.setPressed(true);
                countDown();
            }else if (count <= 0){
                btn_code.setClickable(true);
                btn_code.setPressed(false);
                btn_code.setText("重新获取验证码");
                count = 60;
            }
        }
    };

    private void countDown(){
        // handleMessage does not read the what value 1. The one-second delay sets the countdown
        // pace, and onDestroy drops any message still pending.
        handler.sendEmptyMessageDelayed(1,1000);
    }

    /**
     * 返回按钮
     */
    private void goBack(){
        // Returns to the login screen with the same whichpage. CLEAR_TOP closes the activities
        // above an existing instance of that screen in the task, and finish removes this one.
        Intent intent = new Intent(this, WXEntryActivity.class);
        intent.putExtra("whichpage",whichPage);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        pageSwitch();
        finish();
    }


    /**
     * 获取验证码
     */
    private void getCode() {
        String phone = et_phone.getText().toString().trim();
        // Validation stops at the first failure. A malformed number is also painted red until the
        // next edit, when PhoneTextWatcher resets the colour.
        if (TextUtils.isEmpty(phone)) showToastShort("手机号码为空");
        else if (!PromptManager.isMobile(phone)) {
            showToastShort("手机号码格式不正确");
            et_phone.setTextColor(getResources().getColor(R.color.red_pressed));
        } else {
            // The button is locked and the countdown started before the request goes out, so it
            // stays locked while the reply is awaited. Failure replies end the countdown early
            // through recoverCode.
            btn_code.setText(count-- +"秒后重新发送");
            btn_code.setClickable(false);
            btn_code.setPressed(true);
            countDown();
            // Request code 1 routes the reply to the first branch of onApiSuccess and onApiFail.
            API.getCodeRegister(phone,this,1,CommonEntity.class);
        }
    }


    /**
     * 注册
     */
    private void register() {
        // Stored in fields rather than locals because branches 2 and 3 of onApiSuccess log in with
        // them after the reply arrives.
        phone = et_phone.getText().toString().trim();
        code = et_code.getText().toString().trim();
        pwd = et_pwd.getText().toString().trim();
        // Checks run in this order: phone present, phone format, code present, password present,
        // password format. Only when all pass is the loading dialog shown and the request sent as
        // code 2.
        if (TextUtils.isEmpty(phone)) showToastShort("手机号码为空");
        else if (!PromptManager.isMobile(phone)) {
            showToastShort("手机号码格式不正确");
            et_phone.setTextColor(getResources().getColor(R.color.red_pressed));
        } else if (TextUtils.isEmpty(code)) showToastShort("验证码为空");
        else if (TextUtils.isEmpty(pwd)) showToastShort("登录密码为空");
        else if (!PromptManager.isPSW(pwd)) showToastShort("密码格式错误");
        else {
            showLoadingDialog();
            API.register(phone,code,pwd,this,2,CommonEntity.class);
        }

    }

    /**
     * 登录
     */
    private void login() {  // 跳转到 登录页面
        // Opens the login screen the same way goBack does, but this method does not call finish
        // itself.
        Intent intent = new Intent(this, WXEntryActivity.class);
        intent.putExtra("whichpage",whichPage);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        pageSwitch();
    }

    @Override
    public void onApiSuccess(int requestCode, Object o) {
        // The request code chosen when each call was sent picks the branch: 1 for the SMS code, 2
        // for registration, 3 for the login issued after registration.
        switch (requestCode){
            case 1:
                try {
                    CommonEntity commonEntity = (CommonEntity) o;
                    String code = commonEntity.code;
                    // Every failing status ends the countdown through recoverCode so the user can
                    // ask again. Status 2 leaves it running, and a status not listed here does
                    // nothing.
                    if ("-1".equals(code)){
                        showToastShort("验证码发送失败");
                        recoverCode();
                        dismissLoadingDialog();
                    }else if ("0".equals(code)){
                        showToastShort("验证码发送失败");
                        recoverCode();
                        dismissLoadingDialog();
                    }else if ("4".equals(code)){
                        showToastShort("手机号已注册");
                        recoverCode();
                        dismissLoadingDialog();
                    }else if ("2".equals(code)){
                        showToastShort("发送成功");
                    }else if ("3".equals(code)) {
                        showToastShort("发送失败");
                        dismissLoadingDialog();
                        recoverCode();
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
                break;
            case 2:
                try {
                    CommonEntity commonEntity = (CommonEntity) o;
                    String code = commonEntity.code;
                    if ("-1".equals(code)){
                        showToastShort("注册失败");
                        dismissLoadingDialog();
                    }else if ("0".equals(code)){
                        showToastShort("注册失败");
                        dismissLoadingDialog();
                    }else if ("1".equals(code)){  //注册成功   进行登录操作
                        showToastShort("注册成功,正在登录");
                        SharedPeferencesUtils.clear(this);
                        // 登录
                        API.login(phone,pwd,this,3, LoginEntity.class);
                    }else if ("2".equals(code)){
                        et_phone.setTextColor(getResources().getColor(R.color.red_pressed));
                        showToastShort("手机号码已注册");
                        dismissLoadingDialog();
                    }else if ("3".equals(code)){
                        showToastShort("验证码错误或超时");
                        dismissLoadingDialog();

                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
                break;
            case 3:
                try {

                    // The reply object of the API login call is not inspected here. This branch
                    // calls LoginUtils.login with the same phone and password and acts only on its
                    // callback.
                    LoginUtils.getInstance().login(phone, pwd, new LoginUtils.LoginCallBack() {
                        @Override
                        public void onSuccess() {

                            // 登录成功
                            LoginUtils.getInstance().saveUserAccountInfo(phone, pwd);

                            // 备份账号与密码
                            SharedPeferencesUtils.saveString(AppApplication.getContext(),"account_bak",phone);
                            // The password backup that refills the login screen is kept only
                            // when the user chose to remember the password there.
                            if (SharedPeferencesUtils.getBoolean(AppApplication.getContext(), "is_remember_password", false))
                                SharedPeferencesUtils.saveString(AppApplication.getContext(),"password_bak",pwd);
                            // The dialog opened in register stays up through the whole
                            // register-then-login chain and closes here or in onFail.
                            dismissLoadingDialog();
                            showToastShort("登录成功");
                            // 跳转 页面
                            if (ActionIntent.WEB == whichPage){
                                // From the web page the user goes back to the login screen with
                                // whichPage, and this screen finishes. For the shop and "my"
                                // pages, MainActivity opens on that fragment. Any other whichPage
                                // value leaves the user on this screen after the toast.
                                Intent intent = new Intent(RegisterActivity.this, WXEntryActivity.class);
                                intent.putExtra("whichpage",whichPage);
                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(intent);
                                pageSwitch();
                                finish();
                            }else if (ActionIntent.FRAGMENT_SHOP == whichPage){
                                Intent intent = new Intent(RegisterActivity.this, MainActivity.class);
                                intent.putExtra("whichpage",ActionIntent.FRAGMENT_SHOP);
                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(intent);
                                pageSwitch();
                            }else if (ActionIntent.FRAGMENT_MY == whichPage){
                                Intent intent = new Intent(RegisterActivity.this, MainActivity.class);
                                intent.putExtra("whichpage",ActionIntent.FRAGMENT_MY);
                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(intent);
                                pageSwitch();
                            }

                        }

                        @Override
                        public void onFail() {
                            dismissLoadingDialog();
                            showToastShort("登录失败");
                        }
                    });
                }catch (Exception e){
                    e.printStackTrace();
                }
                break;
        }
    }

    @Override
    public void onApiFail(int requestCode) {
        // Failure closes the dialog. A failed code request (1) ends the countdown through
        // recoverCode.
        dismissLoadingDialog();
        if (requestCode == 1) {
            recoverCode();
        }
    }

    /**
     * 手机号码框文字变化监听
     */
    private class PhoneTextWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            et_phone.setTextColor(getResources().getColor(R.color.text_black1));
            String str = et_phone.getText().toString().trim();
            if (TextUtils.isEmpty(str)) ib_delete_phone.setVisibility(View.INVISIBLE);
            else ib_delete_phone.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 验证码框文字变化监听
     */
    private class CodeTextWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            et_code.setTextColor(getResources().getColor(R.color.text_black1));
            String str = et_code.getText().toString().trim();
            if (TextUtils.isEmpty(str)) ib_delete_code.setVisibility(View.INVISIBLE);
            else ib_delete_code.setVisibility(View.VISIBLE);
        }
    }


    /**
     * 密码框文字变化监听
     */
    private class PwdTextWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            et_pwd.setTextColor(getResources().getColor(R.color.text_black1));
            String str = et_pwd.getText().toString().trim();
            if (TextUtils.isEmpty(str)) ib_delete_pwd.setVisibility(View.INVISIBLE);
            else ib_delete_pwd.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 倒计时计时器  count > 0,count < 60 说明 已经在倒计时中
     */
    private void recoverCode(){
        // This does not touch the button directly. The next pending handler message, at most a
        // second later, sees 0 and restores the button. When count is 60 no countdown is running,
        // and nothing changes.
        if (count > 0 && count < 60) count = 0;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A countdown still running stops with the screen.
        handler.removeCallbacksAndMessages(null);
    }
}
