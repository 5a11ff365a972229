/*
 * Runs a login screen: it binds the form views, restores remembered credentials and sends the
 * phone and password to LoginUtils. The int extra "whichpage" records which page sent the user
 * here, and login, back, register and password-reset routing all follow it. A stored "isLogined"
 * flag skips the form and routes at once. Any WeChat response delivered through the launching
 * intent closes the screen. setListener and initData use the views that init binds, so init must
 * run first.
 */
package com.elretor.distribution.wxapi;

import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elretor.distribution.AppApplication;
import com.elretor.distribution.R;
import com.elretor.distribution.common.ActionIntent;
import com.elretor.distribution.im.RongIMHelper;
import com.elretor.distribution.ui.BaseActivity;
import com.elretor.distribution.ui.activity.MainActivity;
import com.elretor.distribution.ui.activity.ModifyPwdPhoneActivity;
import com.elretor.distribution.ui.activity.RegisterActivity;
import com.elretor.distribution.ui.activity.WebActivity;
import com.elretor.distribution.utils.LoginUtils;
import com.elretor.distribution.utils.SharedPeferencesUtils;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;

public class WXEntryActivity extends BaseActivity implements View.OnClickListener, IWXAPIEventHandler {

	protected IWXAPI iwxAPI;
	private ImageButton ib_back;
	private TextView tv_title;
	private EditText et_phone;
	private EditText et_pwd;
	private CheckBox cb_auto_login;
	private Button btn_modify_pwd;
	private Button btn_login;
	private LinearLayout ll_register;
	private ImageButton ib_delete_phone;
	private ImageButton ib_delete_pwd;
	/**
	 * Origin code from the "whichpage" extra, or -1 when the extra is missing.
	 */
	private int whichPage;
	private boolean rememberPWD;
	/**
	 * Trimmed input captured when login starts, which the success callback reads back to save the
	 * account.
	 */
	private String phone;
	private String pwd;
	private Intent mIntent;

	@Override
	protected int getContentViewId() {
		return R.layout.activity_login;
	}

	@Override
	protected void init() {
		ib_back = (ImageButton) findViewById(R.id.ib_back);
		tv_title = (TextView) findViewById(R.id.tv_title);
		et_phone = (EditText) findViewById(R.id.et_phone);
		et_pwd = (EditText) findViewById(R.id.et_pwd);
		cb_auto_login = (CheckBox) findViewById(R.id.cb_auto_login);
		btn_modify_pwd = (Button) findViewById(R.id.btn_modify_pwd);
		btn_login = (Button) findViewById(R.id.btn_login);
		ll_register = (LinearLayout) findViewById(R.id.ll_register);
		ib_delete_phone = (ImageButton) findViewById(R.id.ib_delete_phone);
		ib_delete_pwd = (ImageButton) findViewById(R.id.ib_delete_pwd);
	}
	/**
	 * If the stored "isLogined" flag is true, the form is skipped and loginHandle routes the user
	 * on at once.
	 */
	private void getIntentData() {
		mIntent = getIntent();
		whichPage = mIntent.getIntExtra("whichpage", -1);
		boolean isLogin = SharedPeferencesUtils.getBoolean(this, "isLogined", false);
		if(isLogin){
			loginHandle(whichPage);
		}
	}

	@Override
	protected void setListener() {
		ib_back.setOnClickListener(this);
		btn_login.setOnClickListener(this);
		btn_modify_pwd.setOnClickListener(this);
		ll_register.setOnClickListener(this);
		ib_delete_phone.setOnClickListener(this);
		ib_delete_pwd.setOnClickListener(this);
		et_phone.addTextChangedListener(new PhoneTextWatcher());
		et_pwd.addTextChangedListener(new PwdTextWatcher());
		// Ticking or unticking only stores the remember-password choice; it starts no login.
		cb_auto_login.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				autoLogin();
			}
		});

	}

	@Override
	protected void initData() {
		getIntentData();

		// Saved credentials are filled in only when both account and password are non-empty, so a
		// half-saved pair leaves both fields blank.
		rememberPWD = SharedPeferencesUtils.getBoolean(this, "is_remember_password", false);
		cb_auto_login.setChecked(rememberPWD);
		tv_title.setText("微宝登录");
		if (rememberPWD) {
			String account = SharedPeferencesUtils.getString(this, "account_bak", "");
			String password = SharedPeferencesUtils.getString(this, "password_bak", "");
			if (!TextUtils.isEmpty(account) && !TextUtils.isEmpty(password)) {
				// Setting the text fires the text watchers, which show the clear buttons and write
				// the same values back to preferences.
				et_pwd.setText(password);
				et_phone.setText(account);
			}
		} else {
			cb_auto_login.setChecked(false);
		}
	}

	@Override
	protected void processLogic() {
		// The API object gets the launching intent straight away, so a WeChat callback carried in
		// that intent reaches onResp.
		iwxAPI = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", false);
		iwxAPI.handleIntent(getIntent(), this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ib_delete_phone:
			et_phone.setText("");
			break;
		case R.id.ib_delete_pwd:
			et_pwd.setText("");
			break;
		case R.id.btn_modify_pwd:
			modifyPwd();
			break;
		case R.id.btn_login:
			login();
			break;
		case R.id.ll_register:
			register();
			break;
		case R.id.ib_back:
			goBack();
			break;

		default:
			break;
		}

	}
	/**
	 * The four main-screen origins return to MainActivity and a web origin returns a result; any
	 * other value leaves this screen open.
	 */
	private void goBack() {
		if (whichPage == ActionIntent.FRAGMENT_MY) {
			backMainActivity();
		} else if (whichPage == ActionIntent.FRAGMENT_SHOP) {
			backMainActivity();
		} else if (whichPage == ActionIntent.FRAGMENT_HOME || whichPage == ActionIntent.IM) {
			backMainActivity();
		} else if (whichPage == ActionIntent.WEB) {
			backWebActivity();
		}
	}
	/**
	 * FLAG_ACTIVITY_CLEAR_TOP removes the activities above an existing MainActivity in the task,
	 * so this screen goes too when it sits above it.
	 */
	private void backMainActivity() {
		Intent intent = new Intent(this, MainActivity.class);
		intent.putExtra("no_logined", 123);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		pageSwitch();
	}
	/**
	 * Returns result code 31 and closes; "logined_goback" 11121 here, against 11111 in
	 * goWebActivity, lets the caller tell backing out from a completed login.
	 */
	private void backWebActivity(){

		Intent intent = new Intent(this, WebActivity.class);
		intent.putExtra("whichpage", ActionIntent.WEB);
		intent.putExtra("logined_goback", 11121);
		setResult(31, intent);
		finish();
		pageSwitch();

	}
	private void goWebActivity(){

		Intent intent = new Intent(this, WebActivity.class);
		intent.putExtra("whichpage", ActionIntent.WEB);
		intent.putExtra("logined_goback", 11111);
		setResult(31, intent);
		finish();
		pageSwitch();

	}
	/**
	 * initData reads this choice on the next launch to decide whether to restore credentials.
	 */
	private void autoLogin() {

		SharedPeferencesUtils.saveBoolean(this, "is_remember_password", cb_auto_login.isChecked());
	}

	private void modifyPwd() {

		Intent intent = new Intent(this, ModifyPwdPhoneActivity.class);
		intent.putExtra("type", ActionIntent.TYPE_FORGET_PWD);
		intent.putExtra("whichpage", whichPage);
		startActivity(intent);
		pageSwitch();
	}

	/**
	 * On success the account backup is always written, but the password only if the box is ticked
	 * at that moment, and routing runs last. On failure the dialog closes and the form keeps its
	 * input.
	 */
	private void login() {
		showLoadingDialog();
		phone = et_phone.getText().toString().trim();
		pwd = et_pwd.getText().toString().trim();
		LoginUtils.getInstance().login(phone, pwd, new LoginUtils.LoginCallBack() {

			@Override
			public void onSuccess() {
				showToastShort("登录成功");
				MobclickAgent.onProfileSignIn(phone);
				dismissLoadingDialog();
				connectRongIM();
				LoginUtils.getInstance().saveUserAccountInfo(phone, pwd);
				if (!TextUtils.isEmpty(phone))
					SharedPeferencesUtils.saveString(WXEntryActivity.this, "account_bak", phone);
				if (!TextUtils.isEmpty(pwd) && cb_auto_login.isChecked())
					SharedPeferencesUtils.saveString(WXEntryActivity.this, "password_bak", pwd);
				loginHandle(whichPage);
			}

			@Override
			public void onFail() {
				showToastShort("登录失败");
				dismissLoadingDialog();
			}
		});

	}
	
	/**
	 * A missing or empty token skips the connection without any message.
	 */
	private void connectRongIM(){
		String token = SharedPeferencesUtils.getString(this, "im_token", "");
		if (! TextUtils.isEmpty(token)) {
			RongIMHelper.connect(this, token);
		}
	}
	/**
	 * A web origin closes with a result and broadcasts the PurchaseListReceiver action; the four
	 * main-screen origins open MainActivity on that page; other codes do nothing.
	 */
	private void loginHandle(int whichPage) {

		switch (whichPage) {
		case ActionIntent.WEB:
			goWebActivity();
			sendPurchaseListReceiver();
			break;
		case ActionIntent.FRAGMENT_MY:
		case ActionIntent.FRAGMENT_SHOP:
		case ActionIntent.FRAGMENT_HOME:
		case ActionIntent.IM:
			jumpToMain(whichPage);
			break;

		default:
			break;
		}
		
	}

	/**
	 * Sent through the application context, so the broadcast does not rely on this activity, which
	 * has already called finish().
	 */
	private void sendPurchaseListReceiver() {
		Intent intent = new Intent();
		intent.setAction("android.intent.action.PurchaseListReceiver");
		intent.putExtra("purchaseInfoReceiver", true);
		AppApplication.getContext().sendBroadcast(intent);
	}

	private void jumpToMain(int whichpage) {

		Intent intent = new Intent(this, MainActivity.class);
		intent.putExtra("whichpage",whichpage);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		pageSwitch();
	}



	private void register() {
		Intent intent = new Intent(this, RegisterActivity.class);
		intent.putExtra("whichpage", whichPage);
		startActivity(intent);
		pageSwitch();
	}

	@Override
	public void onReq(BaseReq req) {

	}

	/**
	 * The switch has no cases, so every response closes the screen whatever its errCode.
	 */
	@Override
	public void onResp(BaseResp resp) {
		switch (resp.errCode) {
		default:
			break;
		}
		finish();
		pageSwitch();
	}


	private class PhoneTextWatcher implements TextWatcher{

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			
		}

		/**
		 * Runs after each phone edit and saves the trimmed value as "account_bak" even when it is
		 * blank, so clearing the field also blanks the stored account.
		 */
		@Override
		public void afterTextChanged(Editable s) {
			et_phone.setTextColor(getResources().getColor(R.color.text_black1));
			String phone = et_phone.getText().toString().trim();
			if (TextUtils.isEmpty(phone)) {
				ib_delete_phone.setVisibility(View.INVISIBLE);
			} else {
				ib_delete_phone.setVisibility(View.VISIBLE);
			}
			SharedPeferencesUtils.saveString(WXEntryActivity.this, "account_bak", phone);
		}
		
	}
	private class PwdTextWatcher implements TextWatcher{

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			
		}

		/**
		 * Writes "password_bak" only while the box is ticked; unticked, the stored password keeps
		 * its last value.
		 */
		@Override
		public void afterTextChanged(Editable s) {
			et_pwd.setTextColor(getResources().getColor(R.color.text_black1));
			String pwd = et_pwd.getText().toString().trim();
			if (TextUtils.isEmpty(pwd)) {
				ib_delete_pwd.setVisibility(View.INVISIBLE);
			} else {
				ib_delete_pwd.setVisibility(View.VISIBLE);
			}
			if (cb_auto_login.isChecked()) {
				SharedPeferencesUtils.saveString(WXEntryActivity.this, "password_bak", pwd);
			}
		}
		
	}
	/**
	 * setIntent makes getIntent return this intent, so getIntentData reads the new "whichpage"
	 * extra and not the one from the first launch.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		getIntentData();
	}
}
