/*
 * Holds the alliance promotion settings: a SwitchButton whose toggles are forwarded to
 * manageAlliance with the reported on/off state, and a back button that finishes the screen and
 * plays the page transition.
 */
package com.elretor.distribution.ui.activity;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.elretor.distribution.R;
import com.elretor.distribution.ui.BaseActivity;
import com.elretor.distribution.widget.SwitchButton;

public class AllianceManageActivity extends BaseActivity {

	private SwitchButton sb;
	private ImageButton ib_back;
	private TextView tv_title;

	@Override
	protected int getContentViewId() {
		return R.layout.activity_alliance_manage;
	}

	@Override
	protected void init() {
		sb = (SwitchButton) findViewById(R.id.sb_alliance);
		ib_back = (ImageButton) findViewById(R.id.ib_back);
		tv_title = (TextView) findViewById(R.id.tv_title);
	}

	@Override
	protected void setListener() {
		sb.setOnSwitchListener(new SwitchButton.OnSwitchListener() {

			@Override
			public void onSwitched(boolean isSwitchOn) {
				manageAlliance(isSwitchOn);
			}
		});
		ib_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
				pageSwitch();
			}
		});
	}

	private void manageAlliance(boolean isSwitchOn) {

	}

	@Override
	protected void processLogic() {

	}

	@Override
	protected void initData() {
		// Only the title is set here; the switch keeps whatever initial state its layout gives it.
		tv_title.setText("联盟推广设置");
	}

}
