/*
 * Lets the user edit one profile field, in practice only the nickname, prefilled from the
 * launching intent and sent to the server on confirm. init keeps the launching intent, initData
 * reads the field type and old value from it, and processLogic fills the editor and sets the
 * title. On a successful save the new value is stored locally and returned to the caller as the
 * activity result, and the screen closes; a text watcher keeps the clear button in step with the
 * editor.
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

import com.elretor.distribution.AppApplication;
import com.elretor.distribution.R;
import com.elretor.distribution.common.API;
import com.elretor.distribution.common.ActionIntent;
import com.elretor.distribution.entities.CommonEntity;
import com.elretor.distribution.ui.BaseActivity;
import com.elretor.distribution.utils.LoginUtils;
import com.elretor.distribution.utils.SharedPeferencesUtils;

/**
 * 修改个人信息
 *
 */
public class ModifyUserInfoActivity extends BaseActivity implements View.OnClickListener{
	private ImageButton ib_back,ib_delete;
	private TextView tv_title;
	private Button btn_right;
	private EditText et_detail;
	
	private Intent intent;
	/**
	 * Matched against ActionIntent constants; it is -1 when the "whichpage" extra is missing,
	 * which matches no case, so the title, hint and result are left unset.
	 */
	private int page;//传递过来的用户修改的资料类型
	private String defaultInfo;//用户原有默认信息
	
	@Override
	protected int getContentViewId() {
		return R.layout.activity_modify_user_info;
	}

	@Override
	protected void init() {
		intent = getIntent();
		
		ib_back = (ImageButton) findViewById(R.id.ib_back);
		tv_title = (TextView) findViewById(R.id.tv_title);
		btn_right = (Button) findViewById(R.id.btn_right);
		ib_delete = (ImageButton) findViewById(R.id.ib_delete);
		et_detail = (EditText) findViewById(R.id.et_detail);
		
		btn_right.setVisibility(View.VISIBLE);
		btn_right.setText(getString(R.string.sure));
	}

	@Override
	protected void setListener() {
		ib_back.setOnClickListener(this);
		btn_right.setOnClickListener(this);
		ib_delete.setOnClickListener(this);
		
		et_detail.addTextChangedListener(new DetailInfoTextWatcher());
	}

	@Override
	protected void initData() {
		page = intent.getIntExtra("whichpage", -1);
		defaultInfo = intent.getStringExtra("modify_user_info");
	}

	@Override
	protected void processLogic() {
		if (!TextUtils.isEmpty(defaultInfo)) {
			et_detail.setText(defaultInfo);
			// Puts the cursor after the prefilled text, so typing appends to it.
			et_detail.setSelection(defaultInfo.length());
		}
		switch (page) {
		case ActionIntent.MODIFY_USER_INFO_NICK://昵称
			tv_title.setText("昵称");
			et_detail.setHint("请设置您的昵称");
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ib_delete://清空
			et_detail.setText("");
			break;
		case R.id.ib_back://返回
			finish();
			pageSwitch();
			break;
		case R.id.btn_right://完成
			complete();
			break;
		}
	}

	/**
	 * 完成
	 */
	private void complete() {
		// Trimmed, so input made only of spaces counts as empty and reaches the "输入内容为空" branch
		// without sending a request.
		final String newInfo = et_detail.getText().toString().trim();
	
		if (!TextUtils.isEmpty(newInfo)) {
			// Input equal to the locally stored "real_name" value is treated as unchanged, and no
			// request is sent.
			if (SharedPeferencesUtils.getString(AppApplication.getContext(),"real_name","").equals(newInfo)) {
				showToastShort("未修改");
				return;
			}
			showLoadingDialog();
			API.modifyUserInfo(AppApplication.getUniqueKey(), newInfo, new API.ApiListener<CommonEntity>() {
				@Override
				public void onApiSuccess(int requestCode, CommonEntity entity) {
					dismissLoadingDialog();
					String code = entity.code;
					// Only a response code of exactly "1" counts as success; any other code, null
					// included, shows the failure toast and keeps the screen open.
					if ("1".equals(code)) {
						LoginUtils.getInstance().saveNick(newInfo);
						showToastShort("修改成功");
						// This is a new result intent, separate from the launching intent held in
						// the field, and the result code carries the field type.
						Intent intent = new Intent();
						switch (page) {
						case ActionIntent.MODIFY_USER_INFO_NICK:// 昵称
							intent.putExtra("modify_user_info_result", newInfo);
							setResult(ActionIntent.MODIFY_USER_INFO_NICK, intent);
							break;
						}
						finish();
						pageSwitch();
					}else{
						showToastShort("修改失败");
					}
				}
				
				@Override
				public void onApiFail(int requestCode) {
					dismissLoadingDialog();
					showToastShort("修改失败");					
				}
			}, 0, CommonEntity.class);
		}else{
			showToastShort("输入内容为空");
			return;
		}
	}

	/**
	 * 编辑框输入状态监听
	 *
	 */
	private class DetailInfoTextWatcher implements TextWatcher{

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			
		}

		@Override
		public void afterTextChanged(Editable s) {
			// Reads the trimmed editor text, so the clear button hides when the field is empty or
			// holds only spaces.
			String detailInfo = et_detail.getText().toString().trim();
			if (TextUtils.isEmpty(detailInfo)) {
				ib_delete.setVisibility(View.GONE);
			}else{
				ib_delete.setVisibility(View.VISIBLE);
			}
		}
		
	}
	
	
	
}
