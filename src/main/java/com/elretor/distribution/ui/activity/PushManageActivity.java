/*
 * Settings screen for push notifications, built on the Umeng PushAgent. The sb_push switch and the
 * rl_push row both go through managePush. managePush flips push on or off based on the stored
 * canPush preference (true when unset) and keeps the agent, the switch and the preference in step.
 * The sb switch passes its new state to the agent's notification sound setting.
 */
package com.elretor.distribution.ui.activity;

import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elretor.distribution.R;
import com.elretor.distribution.ui.BaseActivity;
import com.elretor.distribution.utils.SharedPeferencesUtils;
import com.elretor.distribution.widget.SwitchButton;
import com.umeng.message.PushAgent;

public class PushManageActivity extends BaseActivity implements View.OnClickListener {

	private ImageButton ib_back;
	private TextView tv_title;
	private RelativeLayout rl_push;

	private SwitchButton sb;
	private SwitchButton sb_push;

	private PushAgent mPushAgent;

	@Override
	protected int getContentViewId() {
		return R.layout.activity_push_manager;

	}

	@Override
	protected void init() {
		// Obtained first so that the switch listeners and managePush have an agent to call.
		mPushAgent = PushAgent.getInstance(this);
		ib_back = (ImageButton) findViewById(R.id.ib_back);
		tv_title = (TextView) findViewById(R.id.tv_title);
		rl_push = (RelativeLayout) findViewById(R.id.rl_push);
		sb = (SwitchButton) findViewById(R.id.sb);
		sb_push = (SwitchButton) findViewById(R.id.sb_push);

	}

	@Override
	protected void setListener() {
		ib_back.setOnClickListener(this);
		rl_push.setOnClickListener(this);
		sb.setOnSwitchListener(new SwitchButton.OnSwitchListener() {
			@Override
			public void onSwitched(boolean isSwitched) {
				managePrompt(isSwitched);
			}
		});
		sb_push.setOnSwitchListener(new SwitchButton.OnSwitchListener() {
			@Override
			public void onSwitched(boolean isSwitched) {
				// The switch's new state is ignored here. managePush decides from the stored
				// preference and then sets the switch to match.
				managePush();
			}
		});
	}

	@Override
	protected void initData() {
		tv_title.setText("新消息通知");

		// canPush defaults to true, so the switch shows push as on until it has been turned off
		// once.
		boolean isPush = SharedPeferencesUtils.getBoolean(this, "canPush", true);
		if (isPush) {
			sb_push.setCurState(true);
		} else {
			sb_push.setCurState(false);
		}
	}

	@Override
	protected void processLogic() {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_push:
			managePush();
			break;
		case R.id.ib_back:
			finish();
			overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
			break;
		}
	}

	/**
	 * 消息推送管理
	 */
	private void managePush() {
		// Toggles from the stored value, not from the switch, so each tap on the row or the switch
		// flips it once. A stored true disables the agent and saves false.
		boolean isPush = SharedPeferencesUtils.getBoolean(this, "canPush", true);
		if (isPush) {
			mPushAgent.disable();
			sb_push.setCurState(false);
			SharedPeferencesUtils.saveBoolean(this, "canPush", false);
		} else {
			mPushAgent.enable();
			sb_push.setCurState(true);
			SharedPeferencesUtils.saveBoolean(this, "canPush", true);
		}

	}

	private void managePrompt(boolean isSwitch) {
		// Passes 1 to the agent when switched on and 2 when off. This choice is not saved here, so
		// it follows only the switch's latest change.
		if (isSwitch) {
			// 打开
			mPushAgent.setNotificationPlaySound(1);
		} else {
			mPushAgent.setNotificationPlaySound(2);
		}
	}
}
