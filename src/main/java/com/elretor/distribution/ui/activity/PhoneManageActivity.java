/*
 * Shows the phone number passed in the "phone" extra and lets the user start unbinding it or
 * leave. init keeps the launching intent, initData reads the number from it, and the unbind button
 * hands the same number on to BindOldPhoneActivity.
 */
package com.elretor.distribution.ui.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.elretor.distribution.R;
import com.elretor.distribution.ui.BaseActivity;

public class PhoneManageActivity extends BaseActivity implements View.OnClickListener{

	private ImageButton ib_back;
	private TextView tv_title;
	private TextView tv_phone;
	private Button btn_unbind;
	
	private Intent mIntent;
	private String phone;
	
	@Override
	protected int getContentViewId() {
		return R.layout.activity_phone_manage;
	}

	@Override
	protected void init() {
		mIntent = getIntent();
		
		ib_back = (ImageButton) findViewById(R.id.ib_back);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_phone = (TextView) findViewById(R.id.tv_phone);
		btn_unbind = (Button) findViewById(R.id.btn_unbind);
	}

	@Override
	protected void setListener() {
		ib_back.setOnClickListener(this);
		btn_unbind.setOnClickListener(this);
	}

	@Override
	protected void initData() {
		phone = mIntent.getStringExtra("phone");
		// A missing or empty number leaves the text view showing its layout text, while a null
		// number is still passed on when unbinding.
		if (!TextUtils.isEmpty(phone)) {
			tv_phone.setText(phone);
		}
	}

	@Override
	protected void processLogic() {
		tv_title.setText("绑定手机");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_unbind://解除绑定
			Intent intent = new Intent(this,BindOldPhoneActivity.class);
			intent.putExtra("phone", phone);
			// This screen stays open under the next one, so going back from there returns here.
			startActivity(intent);
			pageSwitch();
			break;
		case R.id.ib_back://返回
			finish();
			pageSwitch();
			break;
		}
	}

}
