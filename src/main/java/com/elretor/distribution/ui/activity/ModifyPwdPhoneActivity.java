/*
 * Runs the first step of the password flow: the user enters a phone number, requests an SMS code
 * and has it checked before moving on to ModifyPwdActivity. getCode and next both validate the
 * phone with PromptManager.isMobile. For TYPE_RESET_PWD they also require it to match the user
 * name stored by LoginUtils. getCode starts a 60-second countdown on btn_code, driven by the
 * Handler and the shared count field, then sends API.getCodeResetPWD (request 1001) or
 * API.getCodeForget (1002). onApiSuccess tells replies apart by request code and calls recoverCode
 * to cut the countdown short when sending fails; a check (1003) returning "1" forwards type,
 * phone, code and whichpage.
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
import com.elretor.distribution.common.ActionIntent;
import com.elretor.distribution.entities.CommonEntity;
import com.elretor.distribution.ui.BaseActivity;
import com.elretor.distribution.utils.LoginUtils;
import com.elretor.distribution.utils.PromptManager;

/**
 * 修改密码
 * 
 */
public class ModifyPwdPhoneActivity extends BaseActivity implements
		View.OnClickListener, API.ApiListener {
	private ImageButton ib_back;
	private TextView tv_title;
	private Button btn_code;
	private EditText et_phone;
	private EditText et_code;
	private TextView tv_hint;
	private Button btn_next;
	private Intent mIntent;
	/**
	 * Decides the title, which code request is sent and whether the phone must match the logged-in
	 * user name; -1 when the extra is missing.
	 */
	private int type;
	private String codeStr;
	/**
	 * Set only in next, from the phone field at check time, and forwarded to ModifyPwdActivity;
	 * getCode uses its own local copy instead.
	 */
	private String phone;
	private int whichPage;
	private ImageButton ib_delete_phone;
	private ImageButton ib_delete_code;

	@Override
	protected int getContentViewId() {
		return R.layout.activity_modify_pwd_phone;
	}

	@Override
	protected void init() {
		mIntent = getIntent();
		type = mIntent.getIntExtra("type", -1);
		whichPage = mIntent.getIntExtra("whichpage", -1);
		ib_back = (ImageButton) findViewById(R.id.ib_back);
		tv_title = (TextView) findViewById(R.id.tv_title);
		btn_code = (Button) findViewById(R.id.btn_code);
		et_phone = (EditText) findViewById(R.id.et_phone);
		et_code = (EditText) findViewById(R.id.et_code);
		tv_hint = (TextView) findViewById(R.id.tv_hint);
		btn_next = (Button) findViewById(R.id.btn_next);
		ib_delete_phone = (ImageButton) findViewById(R.id.ib_delete_phone);
		ib_delete_code = (ImageButton) findViewById(R.id.ib_delete_code);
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

	}

	@Override
	protected void processLogic() {
		if (type == ActionIntent.TYPE_FORGET_PWD) {
			tv_title.setText("忘记密码");
		} else if (ActionIntent.TYPE_RESET_PWD == type) {
			tv_title.setText("修改密码");
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_code:
			getCode();
			break;
		case R.id.ib_delete_phone:
			et_phone.setText("");
			break;
		case R.id.ib_delete_code:
			et_code.setText("");
			break;
		case R.id.btn_next:
			next();
			break;
		case R.id.ib_back:
			goBack();
			break;
		default:
			break;
		}

	}

	private void goBack() {
		finish();
		pageSwitch();
	}

	/**
	 * Seconds left on the resend countdown; 60 means no countdown is running, and both recoverCode
	 * and the handler rely on that.
	 */
	private int count = 60;

	private void getCode() {
		String phone = et_phone.getText().toString().trim();
		if (TextUtils.isEmpty(phone)) {
			showToastShort("手机号码为空！");
		} else if (!PromptManager.isMobile(phone)) {
			showToastShort("手机号码格式不正确！");
		} else {
			if (ActionIntent.TYPE_RESET_PWD == type) {
				// Reset mode only accepts the logged-in account's number, and this check runs
				// before any countdown starts.
				if (!phone.equals(LoginUtils.getInstance().getUserName())) {
					showToastShort("手机号码不正确！");
					return;
				}
			}
			// Post-decrement: shows 60 and leaves count at 59, so the first handler tick shows 59.
			btn_code.setText(count-- + "秒后重新发送");
			btn_code.setClickable(false);
			btn_code.setPressed(true);
			// The countdown starts before the request is sent, so the button stays locked while
			// the request is in flight.
			countDown();
			if (type == ActionIntent.TYPE_FORGET_PWD) {
				API.getCodeForget(phone, this, 1002,
						CommonEntity.class);
			} else if (ActionIntent.TYPE_RESET_PWD == type) {
				API.getCodeResetPWD(AppApplication.getUniqueKey(), phone, this,
						1001, CommonEntity.class);
			}
		}
	}

	// 一秒后推进倒计时
	private void countDown() {
		// The handler never reads the message's what value.
		handler.sendEmptyMessageDelayed(1, 1000);
	}

	/**
	 * Created without a Looper argument, so it runs on the creating thread's looper, here the UI
	 * thread, and can change views directly.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Trace: at count 1 it shows "1秒后重新发送" and drops count to 0. The tick one second later
			// takes the else branch, unlocks the button and resets count to 60, about 60 seconds
			// after the click.
			if (count > 0) {
				btn_code.setText(count-- + "秒后重新发送");
				btn_code.setClickable(false);
				btn_code.setPressed(true);
				countDown();
			} else if (count == 0) {
				btn_code.setClickable(true);
				btn_code.setPressed(false);
				btn_code.setText("重新获取验证码");
				count = 60;
			}
		}
	};

	private void next() {
		codeStr = et_code.getText().toString().trim();
		phone = et_phone.getText().toString().trim();
		// The same phone checks as in getCode run again, because the field may have been edited
		// after the code was requested.
		if (TextUtils.isEmpty(phone)) {
			showToastShort("手机号码为空！");
		} else if (!PromptManager.isMobile(phone)) {
			showToastShort("手机号码格式不正确！");
		} else if (TextUtils.isEmpty(codeStr)) {
			showToastShort("验证码为空！");
		} else {
			if (ActionIntent.TYPE_RESET_PWD == type) {
				if (!phone.equals(LoginUtils.getInstance().getUserName())) {
					showToastShort("手机号码不正确！");
					return;
				}
			}

			showLoadingDialog();
			// The check request is the same for both types; the reset-mode phone match is done
			// locally above.
			API.checkCode(codeStr, phone, this, 1003,
					CommonEntity.class);

		}
	}

	@Override
	public void onApiSuccess(int requestCode, Object data) {
		dismissLoadingDialog();
		try {
			// The two send endpoints use different success codes: 1001 succeeds on "2" while 1002
			// succeeds on "1", so their branches cannot be merged.
			if (requestCode == 1001) {
				CommonEntity entity = (CommonEntity) data;
				String code = entity.code;
				if ("-1".equals(code)) {
					recoverCode();
					showToastShort("验证码发送失败");
				} else if ("0".equals(code)) {
					recoverCode();
					showToastShort("验证码发送失败");
				} else if ("1".equals(code)) {// 该手机号没有注册
					recoverCode();
					showToastShort("手机号未注册");
				} else if ("2".equals(code)) {
					showToastShort("发送成功");
				} else if ("3".equals(code)) {
					recoverCode();
					showToastShort("发送失败");
				}
			} else if (requestCode == 1002) {
				CommonEntity entity = (CommonEntity) data;
				String code = entity.code;
				if ("-1".equals(code)) {
					recoverCode();
					showToastShort("验证码发送失败");
				} else if ("0".equals(code)) {
					recoverCode();
					showToastShort("手机号未注册");
				} else if ("2".equals(code)) {
					recoverCode();
					showToastShort("发送失败");
				} else if ("1".equals(code)) {
					showToastShort("发送成功");
				}
			} else if (requestCode == 1003) {
				CommonEntity entity = (CommonEntity) data;
				String code = entity.code;
				if ("-1".equals(code)) {
					showToastShort("验证失败");
				} else if ("0".equals(code)) {
					showToastShort("验证码错误或超时");
				} else if ("1".equals(code)) {
					// Only "1" moves on; the phone and code forwarded are the ones saved in next,
					// not the current field contents.
					showToastShort("验证码正确");
					Intent intent = new Intent(ModifyPwdPhoneActivity.this,
							ModifyPwdActivity.class);
					intent.putExtra("type", type);
					intent.putExtra("phone", phone);
					intent.putExtra("code", codeStr);
					intent.putExtra("whichpage", whichPage);
					startActivity(intent);
					pageSwitch();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * 发送验证码失败时结束倒计时，让按钮恢复可点击
	 */
	private void recoverCode() {
		// Only a running countdown (1 to 59) is cut to 0, and the next pending handler tick then
		// sees 0 and restores the button; at 60 nothing is running, so nothing changes.
		if (count > 0 && count < 60) {
			count = 0;
		}
	}

	@Override
	public void onApiFail(int requestCode) {
		dismissLoadingDialog();
		// Only 1001 and 1003 show a message here. A failed code request (1001 or 1002) ends the
		// countdown through recoverCode.
		if (requestCode == 1001 || requestCode == 1002) {
			recoverCode();
		}
		if (requestCode == 1001) {
			showToastShort("验证码发送失败");
		} else if (requestCode == 1003) {
			showToastShort("验证码错误");
		}
	}

	private class CodeTextWatcher implements TextWatcher {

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
			et_code.setTextColor(ModifyPwdPhoneActivity.this.getResources()
					.getColor(R.color.text_black1));
			String codeStr = et_code.getText().toString().trim();
			if (TextUtils.isEmpty(codeStr)) {
				ib_delete_code.setVisibility(View.INVISIBLE);
			} else {
				ib_delete_code.setVisibility(View.VISIBLE);
			}
		}

	}

	private class PhoneTextWatcher implements TextWatcher {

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
			et_phone.setTextColor(ModifyPwdPhoneActivity.this.getResources()
					.getColor(R.color.text_black1));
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
