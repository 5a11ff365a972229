/*
 * Verifies the user's current phone number before it can be rebound. The number field is prefilled
 * from the "phone" extra, and the user requests a verification code and then submits it. Both
 * actions first require a non-empty number that passes PromptManager.isMobile and equals the
 * logged-in user name from LoginUtils. The count field is shared by getCode, the handler ticks and
 * recoverCode, and together they lock the code button for a 60-second resend countdown. Replies
 * arrive in onApiSuccess or onApiFail under request code 1001 (send code) or 1003 (check code),
 * and only a correct code opens BindNewPhoneActivity.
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
import android.widget.TextView;

import com.elretor.distribution.AppApplication;
import com.elretor.distribution.R;
import com.elretor.distribution.common.API;
import com.elretor.distribution.entities.CommonEntity;
import com.elretor.distribution.ui.BaseActivity;
import com.elretor.distribution.utils.LoginUtils;
import com.elretor.distribution.utils.PromptManager;

/**
 * 绑定旧手机号码
 */
public class BindOldPhoneActivity extends BaseActivity implements View.OnClickListener, API.ApiListener {

    private ImageButton ib_back;
    private TextView tv_title;
    private Button btn_code;
    private EditText et_phone;
    private EditText et_code;
    private TextView tv_hint;
    private Button btn_next;
    private String phone;
    private String code;
    private ImageButton ib_delete_phone, ib_delete_code;
    /**
     * Seconds left on the resend lock. 60 means no countdown is running, 1 to 59 means ticks are
     * still pending, and 0 means the next tick restores the button.
     */
    private int count = 60;
    private Intent mIntent;

    @Override
    protected int getContentViewId() {
        return R.layout.activity_bind_old_phone;
    }

    @Override
    protected void init() {
        mIntent = getIntent();
        ib_back = (ImageButton) this.findViewById(R.id.ib_back);
        tv_title = (TextView) this.findViewById(R.id.tv_title);
        btn_code = (Button) this.findViewById(R.id.btn_code);
        et_phone = (EditText) this.findViewById(R.id.et_phone);
        et_code = (EditText) this.findViewById(R.id.et_code);
        tv_hint = (TextView) this.findViewById(R.id.tv_hint);
        btn_next = (Button) this.findViewById(R.id.btn_next);
        ib_delete_phone = (ImageButton) this.findViewById(R.id.ib_delete_phone);
        ib_delete_code = (ImageButton) this.findViewById(R.id.ib_delete_code);
    }

    @Override
    protected void setListener() {
        ib_back.setOnClickListener(this);
        btn_code.setOnClickListener(this);
        btn_next.setOnClickListener(this);
        ib_delete_phone.setOnClickListener(this);
        ib_delete_code.setOnClickListener(this);
        et_phone.addTextChangedListener(new PhoneTextWatcher());
        et_code.addTextChangedListener(new CodeTextWatcher());
    }

    @Override
    protected void initData() {
        tv_title.setText("修改绑定手机");
    }

    @Override
    protected void processLogic() {

        // Depends on mIntent having been set in init. When the extra is absent or empty, the field
        // stays blank for the user to type.
        phone = mIntent.getStringExtra("phone");
        if (!TextUtils.isEmpty(phone)) {
            et_phone.setText(phone);
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.btn_code: //验证码
            getCode();
            break;
        case R.id.ib_delete_phone: //手机文本清除
            et_phone.setText("");
            break;
        case R.id.ib_delete_code: //验证码文本清除
            et_code.setText("");
            break;
        case R.id.btn_next: //下一步 验证旧手机
            next();
            break;
        case R.id.ib_back: //返回
            goBack();
            break;
        default:
            break;
        }
    }

    // 返回点击事件
    private void goBack() {
        finish();
        pageSwitch();
    }

    // 获取验证码询问
    private void getCode() {
        // This local shadows the field and is read fresh from the input on every tap, so a
        // prefilled number that has been edited is the one that gets checked.
        String phone = et_phone.getText().toString().trim();
        if (TextUtils.isEmpty(phone)) {
            showToastShort("手机号码为空！");
        } else if (!PromptManager.isMobile(phone)) {
            showToastShort("手机号码格式不正确！");
        } else if (!phone.equals(LoginUtils.getInstance().getUserName())) {
            showToastShort("手机号码不正确！");
        } else {
            // Example: the tap shows "60秒后重新发送" and leaves count at 59. The first tick a second
            // later shows 59, and so on down to 1, after which count is 0 and one more tick
            // unlocks the button.
            countDown();
            btn_code.setText(count-- + "秒后重新发送");
            btn_code.setClickable(false);
            btn_code.setPressed(true);
            API.getCodeOldPhone(AppApplication.getUniqueKey(), phone, this, 1001, CommonEntity.class);
        }
    }

    // 验证码计时器
    private void countDown() {
        // Schedules one message a second later, and handleMessage calls this again while count is
        // above 0, so the chain ends by itself.
        handler.sendEmptyMessageDelayed(1, 1000);
    }

    // 计时器逻辑处理
    Handler handler = new Handler() {

        // Runs on the UI thread, where the activity and this Handler were created, so it may touch
        // the button directly.
        public void handleMessage(android.os.Message msg) {
            if (count > 0) {
                btn_code.setText(count-- + "秒后重新发送");
                btn_code.setClickable(false);
                btn_code.setPressed(true);
                countDown();
            } else if (count == 0) {
                btn_code.setClickable(true);
                btn_code.setPressed(false);
                btn_code.setText("重新获取验证码");
                // Resetting to 60 marks the countdown idle, which recoverCode relies on to leave
                // an idle button alone.
                count = 60;
            }
        };
    };

    // 下一步逻辑
    private void next() {
        // Applies the same number rules as getCode plus a non-empty code. The loading dialog it
        // shows is dismissed by whichever callback answers request 1003.
        code = et_code.getText().toString().trim();
        phone = et_phone.getText().toString().trim();
        if (TextUtils.isEmpty(phone)) {
            showToastShort("手机号码为空！");
        } else if (!PromptManager.isMobile(phone)) {
            showToastShort("手机号码格式不正确！");
        } else if (TextUtils.isEmpty(code)) {
            showToastShort("验证码为空！");
        } else if (!phone.equals(LoginUtils.getInstance().getUserName())) {
            showToastShort("手机号码不正确！");
        } else {
            showLoadingDialog();
            API.checkCode(code, phone, this, 1003, CommonEntity.class);
        }
    }

    @Override
    public void onApiSuccess(int requestCode, Object o) {
        dismissLoadingDialog();
        // Any exception while casting or reading the reply is caught and printed, so a malformed
        // reply only leaves the screen as it was.
        try {
            if (requestCode == 1001) { // 获取验证码
                CommonEntity entity = (CommonEntity) o;
                String code = entity.code;
                // For a send request, every listed reply except "2" calls recoverCode to cut the
                // countdown short. "2" is the only one that keeps the lock running, and an
                // unlisted value changes nothing.
                if ("-1".equals(code)) {
                    recoverCode();
                    showToastShort("验证码发送失败");
                } else if ("0".equals(code)) {
                    recoverCode();
                    showToastShort("验证码发送失败");
                } else if ("1".equals(code)) {
                    recoverCode();
                    showToastShort("手机号未注册");
                } else if ("2".equals(code)) {
                    showToastShort("发送成功");
                } else if ("3".equals(code)) {
                    recoverCode();
                    showToastShort("发送失败");
                }
            } else if (requestCode == 1003) { // 验证原手机号和验证码
                CommonEntity entity = (CommonEntity) o;
                String code = entity.code;
                // Only "1" moves on. This screen is not finished, so backing out of the next
                // screen returns here.
                if ("-1".equals(code)) {
                    showToastShort("验证失败");
                } else if ("0".equals(code)) {
                    showToastShort("验证码错误或超时");
                } else if ("1".equals(code)) {
                    showToastShort("验证码正确");
                    Intent intent = new Intent(BindOldPhoneActivity.this, BindNewPhoneActivity.class);
                    startActivity(intent);
                    pageSwitch();

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onApiFail(int requestCode) {
        dismissLoadingDialog();
        // A failed send ends the countdown through recoverCode, so the button unlocks.
        if (requestCode == 1001) {
            recoverCode();
            showToastShort("验证码发送失败");
        } else if (requestCode == 1003) {
            showToastShort("验证码错误");
        }
    }

    // 验证码恢复，获取验证码失败后恢复count
    private void recoverCode() {
        // Example: with count at 45 it drops to 0, the tick already queued takes the count == 0
        // branch, the button unlocks and count returns to 60. At 60 nothing is pending, so count
        // is left alone.
        if (count > 0 && count < 60) {
            count = 0;
        }
    }

    // 验证码文本改变监听
    private class CodeTextWatcher implements TextWatcher {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Restores the normal text colour after every edit. The clear icon is shown only when
            // the trimmed text is non-empty, so a field holding just spaces keeps it hidden.
            et_code.setTextColor(getResources().getColor(R.color.text_black1));
            String code = et_code.getText().toString().trim();
            if (TextUtils.isEmpty(code)) {
                ib_delete_code.setVisibility(View.INVISIBLE);
            } else {
                ib_delete_code.setVisibility(View.VISIBLE);
            }
        }
    }

    // 手机号文本改变监听
    private class PhoneTextWatcher implements TextWatcher {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Same handling as the code field: normal colour restored and the clear icon tied to
            // trimmed content.
            et_phone.setTextColor(getResources().getColor(R.color.text_black1));
            String phone = et_phone.getText().toString().trim();
            if (TextUtils.isEmpty(phone)) {
                ib_delete_phone.setVisibility(View.INVISIBLE);
            } else {
                ib_delete_phone.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A countdown still running stops with the screen.
        handler.removeCallbacksAndMessages(null);
    }
}
