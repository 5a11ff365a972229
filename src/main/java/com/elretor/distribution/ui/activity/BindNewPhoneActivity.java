/*
 * Lets a logged-in user move their account to a new mobile number through three server calls told
 * apart by request code: 1001 sends a code to the entered number, 1003 checks the typed code, and
 * when that passes, 1005 rebinds the account. Responses arrive in onApiSuccess and onApiFail,
 * which branch on the request code and then on the string code in the returned entity. The count
 * field and the handler share a 60-second resend countdown on btn_code, and the phone and code
 * fields carry next()'s input into the chained 1005 call.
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
import com.elretor.distribution.entities.BindMobileEntity;
import com.elretor.distribution.entities.CommonEntity;
import com.elretor.distribution.ui.BaseActivity;
import com.elretor.distribution.utils.LoginUtils;
import com.elretor.distribution.utils.PromptManager;
import com.elretor.distribution.utils.SharedPeferencesUtils;

public class BindNewPhoneActivity extends BaseActivity implements
		View.OnClickListener, API.ApiListener {

	private ImageButton ib_back;
	private TextView tv_title;
	private Button btn_code;
	private EditText et_phone;
	private EditText et_code;
	private TextView tv_hint;
	private Button btn_next;
	private ImageButton ib_delete_phone;
	private ImageButton ib_delete_code;
	/**
	 * These two fields are set by next() and read again when 1003 succeeds, so the 1005 call binds
	 * the values that were checked even if the user edits the boxes meanwhile.
	 */
	private String code;
	private String phone;
	/**
	 * Seconds left on the resend countdown: 60 means idle, 1 to 59 means a countdown is running,
	 * and 0 tells the next handler tick to restore the button.
	 */
	private int count = 60;

	@Override
	protected int getContentViewId() {
		return R.layout.activity_bind_new_phone;
	}

	@Override
	protected void init() {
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
	protected void processLogic() {

	}

	@Override
	protected void initData() {
		tv_title.setText("填写新的手机号码");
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

	private void getCode() {
		String phone = et_phone.getText().toString().trim();
		if (TextUtils.isEmpty(phone)) {
			showToastShort("手机号码为空！");
			return;
		} else if (!PromptManager.isMobile(phone)) {
			showToastShort("手机号码格式不正确！");
			return;
		} else {
			// 获取新手机验证码
			btn_code.setText(count-- + "秒后重新发送");
			btn_code.setClickable(false);
			btn_code.setPressed(true);
			// Ticks start before the request, so the button stays locked while the call is
			// pending; a failed send cuts the countdown short through recoverCode.
			countDown();
			API.getCodeNewPhone(AppApplication.getUniqueKey(), phone, this,
					1001, CommonEntity.class);
		}
	}

	// 每秒刷新一次倒计时按钮
	Handler handler = new Handler() {
		// Each tick shows the current count and schedules the next one a second later. From a tap
		// at t=0 the label reads 60, then 59 at 1s, down to 1 at 59s, leaving count at 0; the tick
		// at 60s re-enables the button and resets count to 60.
		public void handleMessage(Message msg) {
			if (count > 0) {
				btn_code.setText(count-- + "秒后重新发送");
				btn_code.setClickable(false);
				btn_code.setPressed(true);
				countDown();
			} else if (count <= 0) {
				btn_code.setClickable(true);
				btn_code.setPressed(false);
				btn_code.setText("重新获取验证码");
				count = 60;
			}
		};
	};

	private void countDown() {
		handler.sendEmptyMessageDelayed(1, 1000);
	}

	private void next() {
		code = et_code.getText().toString().trim();
		phone = et_phone.getText().toString().trim();
		if (TextUtils.isEmpty(phone)) {
			showToastShort("手机号码为空！");
			return;
		} else if (!PromptManager.isMobile(phone)) {
			showToastShort("手机号码格式不正确！");
			return;
		} else if (TextUtils.isEmpty(code)) {
			showToastShort("验证码为空！");
			return;
		} else {
			// 校验手机号和验证码
			showLoadingDialog();
			API.checkCode(code, phone, this,
					1003, CommonEntity.class);
		}

	}

	@Override
	public void onApiSuccess(int requestCode, Object obj) {
		// Dismissed for every response, including 1001, which never showed the dialog, so one call
		// covers all three request codes.
		dismissLoadingDialog();
		switch (requestCode) {
		case 1001:
			try {
				CommonEntity entity = (CommonEntity) obj;
				String code = entity.code;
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
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case 1003:
			try {
				CommonEntity entity = (CommonEntity) obj;
				String code = entity.code;
				if ("-1".equals(code)) {
					showToastShort("验证失败");
				} else if ("0".equals(code)) {
					showToastShort("验证码错误或超时");
				} else if ("1".equals(code)) {
					showToastShort("验证码正确");
					// The local code shadows the field here, so this.code is the typed code saved
					// by next(), sent along with the phone field.
					API.modifyBindMobile(AppApplication.getUniqueKey(), phone,
							this.code, this, 1005,
							BindMobileEntity.class);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case 1005:
			try {
				BindMobileEntity entity = (BindMobileEntity) obj;
				String code = entity.code;
				if ("-1".equals(code)) {
					showToastShort("修改绑定手机号失败");
				} else if ("0".equals(code)) {
					showToastShort("修改绑定手机号失败");
				} else if ("1".equals(code)) {
					showToastShort("验证码错误或超时");
				} else if ("2".equals(code)) {
					showToastShort("修改绑定手机号成功");
					// 保存返回的用户信息：用户帐号、用户真实姓名
					SharedPeferencesUtils.saveString(
							AppApplication.getContext(), "real_name",
							entity.result.real_name);
					SharedPeferencesUtils.saveString(
							AppApplication.getContext(), "user_name",
							entity.result.newphone);
					SharedPeferencesUtils.saveBoolean(this,
							"is_remember_password", false);
					// 将用户手机号缓存到本地
					LoginUtils.getInstance().saveUserAccount(phone);
					// The typed phone, not entity.result.newphone, is what LoginUtils stores as
					// both account and user name before the success screen opens.
					Intent intent = new Intent(this,
							BindPhoneSuccessActivity.class);
					LoginUtils.getInstance().saveUserName(phone);
					startActivity(intent);
					pageSwitch();
				} else if ("3".equals(code)) {
					showToastShort("手机号已有人绑定");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		}
	}

	@Override
	public void onApiFail(int requestCode) {
		dismissLoadingDialog();
		// Only 1001 and 1003 get a message; a failed 1005 just closes the dialog. A failed send
		// also ends any running countdown.
		if (requestCode == 1001) {
			recoverCode();
			showToastShort("验证码发送失败");
		} else if (requestCode == 1003) {
			showToastShort("验证码错误");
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
			// Any edit resets the text colour and shows the clear button only while the trimmed
			// text is non-empty, so a box holding only spaces keeps it hidden.
			et_phone.setTextColor(getResources().getColor(R.color.text_black1));
			String phone = et_phone.getText().toString().trim();
			if (TextUtils.isEmpty(phone)) {
				ib_delete_phone.setVisibility(View.INVISIBLE);
			} else {
				ib_delete_phone.setVisibility(View.VISIBLE);
			}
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
			// Same rule as the phone box: the clear button appears only for non-blank input.
			et_code.setTextColor(getResources().getColor(R.color.text_black1));
			String code = et_code.getText().toString().trim();
			if (TextUtils.isEmpty(code)) {
				ib_delete_code.setVisibility(View.INVISIBLE);
			} else {
				ib_delete_code.setVisibility(View.VISIBLE);
			}
		}

	}

	private void recoverCode() {
		// Only a running countdown (1 to 59) is forced to 0, which the already queued tick turns
		// into a re-enabled button within a second; an idle count of 60 is left alone.
		if (count > 0 && count < 60) {
			count = 0;
		}
	}

	@Override
	protected void onDestroy() {
		// Passing null removes every queued tick, so no message reaches btn_code after the views
		// are gone.
		super.onDestroy();
		// A countdown still running stops with the screen.
		handler.removeCallbacksAndMessages(null);
	}
}
