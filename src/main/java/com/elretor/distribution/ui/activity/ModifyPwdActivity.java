/*
 * Takes the new password for the second step of the password flow, using the phone, verification
 * code, type and whichpage extras handed over by ModifyPwdPhoneActivity. complete trims the entry
 * and checks it with PromptManager.isPSW. It then calls API.forgetPWD with the phone or
 * API.resetPWD with the app's unique key, chosen by type, and shows a loading dialog. onApiSuccess
 * or onApiFail closes the dialog and turns the server code into a toast, and code "2" opens
 * ModifyPwdSuccessActivity with type and whichpage. A type matching neither constant sets no title
 * and sends no request.
 */
package com.elretor.distribution.ui.activity;

import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.elretor.distribution.AppApplication;
import com.elretor.distribution.R;
import com.elretor.distribution.common.API;
import com.elretor.distribution.common.ActionIntent;
import com.elretor.distribution.entities.CommonEntity;
import com.elretor.distribution.ui.BaseActivity;
import com.elretor.distribution.utils.LoginUtils;
import com.elretor.distribution.utils.PromptManager;
import com.elretor.distribution.utils.SharedPeferencesUtils;

/**
 * 修改密码
 */
public class ModifyPwdActivity extends BaseActivity implements View.OnClickListener,
		API.ApiListener {

	private Intent intent;
	private String password;
	private ImageButton ib_back;
	private TextView tv_title;
	private EditText et_newpwd;
	private ImageButton ib_delete_newpwd;
	private Button btn_complete;
	/**
	 * Verification code already checked on the previous screen; it is sent again together with the
	 * new password rather than typed here.
	 */
	private String code;
	private String phone;
	/**
	 * Either ActionIntent.TYPE_FORGET_PWD or TYPE_RESET_PWD, or -1 when the extra is missing, in
	 * which case the title stays as it is and complete sends nothing.
	 */
	private int type;
	/**
	 * Passed through unchanged to ModifyPwdSuccessActivity.
	 */
	private int whichPage;

	@Override
	protected int getContentViewId() {
		return R.layout.activity_mofity_pwd;
	}

	@Override
	protected void init() {
		intent = getIntent();
		code = intent.getStringExtra("code");
		phone = intent.getStringExtra("phone");
		type = intent.getIntExtra("type", -1);
		whichPage = intent.getIntExtra("whichpage", -1);
		ib_back = (ImageButton) findViewById(R.id.ib_back);
		tv_title = (TextView) findViewById(R.id.tv_title);
		et_newpwd = (EditText) findViewById(R.id.et_newpwd);
		btn_complete = (Button) findViewById(R.id.btn_complete);
		ib_delete_newpwd = (ImageButton) findViewById(R.id.ib_delete_newpwd);
	}

	@Override
	protected void setListener() {
		ib_back.setOnClickListener(this);
		btn_complete.setOnClickListener(this);
		ib_delete_newpwd.setOnClickListener(this);
		// The watcher only toggles the clear button and the text colour; validation waits until
		// complete runs.
		et_newpwd.addTextChangedListener(new PwdTextWatcher());
	}

	@Override
	protected void initData() {
	}

	@Override
	protected void processLogic() {
		if (type == ActionIntent.TYPE_FORGET_PWD) {
			tv_title.setText("忘记密码");
		}else if(ActionIntent.TYPE_RESET_PWD == type) {
			tv_title.setText("修改密码");
		}	
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ib_delete_newpwd:
			et_newpwd.setText("");
			break;
		case R.id.btn_complete:
			complete();

			break;
		case R.id.ib_back:
			finish();
			pageSwitch();
			break;
		default:
			break;
		}
	}

	/**
	 * 确认
	 */
	private void complete() {
		// Trimmed, so spaces around the entry are neither checked nor sent; an empty or all-space
		// entry makes complete return with no toast.
		password = et_newpwd.getText().toString().trim();
		if (!TextUtils.isEmpty(password)) {
			if (!PromptManager.isPSW(password)) {
				Toast.makeText(AppApplication.getContext(), "密码格式错误", Toast.LENGTH_SHORT)
						.show();
			}else{
				if (type == ActionIntent.TYPE_FORGET_PWD) {
					// The forget path identifies the account by phone; the reply is told apart by
					// type, not by the request code passed here.
					API.forgetPWD(phone, password, code, this, 1003,
							CommonEntity.class);
					showLoadingDialog();
				}else if(ActionIntent.TYPE_RESET_PWD == type) {
					// The reset path identifies the logged-in user by
					// AppApplication.getUniqueKey() instead of the phone.
					API.resetPWD(AppApplication.getUniqueKey(), password, code,
							this, 1002, CommonEntity.class);
					showLoadingDialog();
				}
				
			}
		}
	}

	public void onApiSuccess(int requestCode, Object data) {
		dismissLoadingDialog();
		try {
			if (type == ActionIntent.TYPE_FORGET_PWD) {
				CommonEntity entity = (CommonEntity) data;
				// Codes other than -1, 0, 1 and 2 match no branch, so the dialog closes with no
				// message and the screen stays open.
				if (entity.code.equals("-1")) {
					showToastShort("修改密码失败");
				} else if (entity.code.equals("0")) {
					showToastShort("手机号码未注册");
				} else if (entity.code.equals("1")) {
					showToastShort("验证码错误或超时");

				} else if (entity.code.equals("2")) {
					 // 修改成功，跳转成功页
					 Intent intent = new
					 Intent(ModifyPwdActivity.this,ModifyPwdSuccessActivity.class);
					 intent.putExtra("type", type);
					 intent.putExtra("whichpage", whichPage);
					 startActivity(intent);
					 pageSwitch();
				}
			} else if (ActionIntent.TYPE_RESET_PWD == type) {
				CommonEntity entity = (CommonEntity) data;
				if (entity.code.equals("-1")) {
					showToastShort("修改密码失败");
				} else if (entity.code.equals("0")) {
					showToastShort("修改密码失败");
				} else if (entity.code.equals("1")) {
					showToastShort("验证码错误或超时");

				} else if (entity.code.equals("2")) {
					// 修改成功，跳转成功页
					SharedPeferencesUtils.saveBoolean(ModifyPwdActivity.this, "is_remember_password", false);
					LoginUtils.getInstance().saveUserPassword(password);
					showToastShort("修改密码成功");
					Intent intent = new Intent(ModifyPwdActivity.this,ModifyPwdSuccessActivity.class);
					intent.putExtra("type", type);
					intent.putExtra("whichpage", whichPage);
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
		// The same message is shown for any failure, whichever request it was.
		showToastShort("修改密码失败");
	}

	private class PwdTextWatcher implements TextWatcher {

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			// Each edit sets the colour to text_black1.
			et_newpwd.setTextColor(ModifyPwdActivity.this.getResources()
					.getColor(R.color.text_black1));
			String pwd = et_newpwd.getText().toString().trim();
			// The clear button shows only while the trimmed text is non-empty, so a single space
			// hides it.
			if (TextUtils.isEmpty(pwd)) {
				ib_delete_newpwd.setVisibility(View.INVISIBLE);
			} else {
				ib_delete_newpwd.setVisibility(View.VISIBLE);
			}

		}

	}
}
