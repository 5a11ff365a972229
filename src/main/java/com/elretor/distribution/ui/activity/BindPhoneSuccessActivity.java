/*
 * Confirms that the bound phone number was changed. The back icon only closes this screen, while
 * the go-back button opens SettingActivity and then closes this screen so it does not stay on the
 * back stack.
 */
package com.elretor.distribution.ui.activity;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.elretor.distribution.R;
import com.elretor.distribution.ui.BaseActivity;

/**
 * 手机号绑定成功
 */
public class BindPhoneSuccessActivity extends BaseActivity implements View.OnClickListener {
    private ImageButton ib_back;
    private TextView tv_title;
    private TextView tv_hint;
    private Button btn_goback;

    @Override
    protected int getContentViewId() {
        return R.layout.activity_bind_phone_success;
    }

    @Override
    protected void init() {
        ib_back = (ImageButton) this.findViewById(R.id.ib_back);
        tv_title = (TextView) this.findViewById(R.id.tv_title);
        tv_hint = (TextView) this.findViewById(R.id.tv_hint);
        btn_goback = (Button) this.findViewById(R.id.btn_goback);
    }

    @Override
    protected void setListener() {
        ib_back.setOnClickListener(this);
        btn_goback.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        tv_title.setText("修改绑定手机成功");
    }

    @Override
    protected void processLogic() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.btn_goback:
            complete();
            break;
        case R.id.ib_back:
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

    // 完成逻辑
    private void complete() {
        // SettingActivity is started before finish so there is a screen to land on. No extras are
        // passed, so it opens in its default state.
        Intent intent = new Intent(this, SettingActivity.class);
        startActivity(intent);
        pageSwitch();
        finish();
    }
}
