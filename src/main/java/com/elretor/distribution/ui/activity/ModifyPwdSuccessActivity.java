/*
 * Confirms a finished password change and sends the user back to where the flow began.
 * processLogic sets the title, hint and button text from the type extra, and complete picks the
 * destination from the same value. For a forgotten password that is WXEntryActivity with the
 * incoming whichpage, and for a reset it is MainActivity opened on ActionIntent.FRAGMENT_MY.
 */
package com.elretor.distribution.ui.activity;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.elretor.distribution.R;
import com.elretor.distribution.common.ActionIntent;
import com.elretor.distribution.ui.BaseActivity;
import com.elretor.distribution.wxapi.WXEntryActivity;

/**
 * 修改成功页面
 *
 */
public class ModifyPwdSuccessActivity extends BaseActivity implements View.OnClickListener{

	
	private String phone;
	private ImageButton ib_back;
	private TextView tv_title;
	private TextView tv_hint;
	private Button btn_goback;
	private Intent intent;
	private int type;
	private String code;
	/**
	 * Forwarded only on the forgot-password route; the reset route always targets the
	 * personal-centre fragment.
	 */
	private int whichPage;
	@Override
	protected int getContentViewId() {
		return R.layout.activity_modify_pwd_success;
	}

	@Override
	protected void init() {
		intent = getIntent();
		type = intent.getIntExtra("type", -1);
		whichPage = intent.getIntExtra("whichpage", -1);
		code = intent.getStringExtra("code");
		phone = intent.getStringExtra("phone");
		ib_back = (ImageButton) findViewById(R.id.ib_back);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_hint = (TextView) findViewById(R.id.tv_hint);
		btn_goback = (Button) findViewById(R.id.btn_goback);
	}

	@Override
	protected void setListener() {
		ib_back.setOnClickListener(this);
		btn_goback.setOnClickListener(this);
	}

	@Override
	protected void initData() {

	}

	@Override
	protected void processLogic() {
		if (type == ActionIntent.TYPE_FORGET_PWD) {
			tv_title.setText("密码修改成功");
			tv_hint.setText("密码修改成功，请返回登录页");
			btn_goback.setText("返回登录页");
		}else if(ActionIntent.TYPE_RESET_PWD == type) {
			tv_title.setText("密码修改成功");
			tv_hint.setText("密码修改成功，返回个人中心");
			btn_goback.setText("返回个人中心");
		}	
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

	private void goBack() {
		// Back only closes this page, leaving the earlier flow screens in place underneath.
		finish();
		pageSwitch();
	}

	private void complete() {
		Intent intent = null;
		if (type == ActionIntent.TYPE_FORGET_PWD) {
			intent = new Intent(ModifyPwdSuccessActivity.this,WXEntryActivity.class);
			intent.putExtra("whichpage", whichPage);
			// With CLEAR_TOP, if the target is already in the task, the activities stacked above
			// it, such as the password screens, are closed instead of a new copy being added on
			// top.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		}else if(ActionIntent.TYPE_RESET_PWD == type) {
			intent = new Intent(ModifyPwdSuccessActivity.this,MainActivity.class);
			intent.putExtra("whichpage", ActionIntent.FRAGMENT_MY);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		}	
		startActivity(intent);
		pageSwitch();
	}

}
