/*
 * Shows the alliance promotion menu: the create, join and settings entries each open WebActivity
 * on a shop page whose URL carries the logged-in user's id, while back closes the screen. Every
 * tap goes through the single onClick dispatcher.
 */
package com.elretor.distribution.ui.activity;

import android.content.Intent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elretor.distribution.R;
import com.elretor.distribution.ui.BaseActivity;
import com.elretor.distribution.utils.LoginUtils;

public class AllianceActivity extends BaseActivity implements
		View.OnClickListener {

	private ImageButton ib_back;
	private TextView tv_title;
	private RelativeLayout rl_create;
	private RelativeLayout rl_join;
	private ImageButton ib_right;

	@Override
	protected int getContentViewId() {
		return R.layout.activity_alliance;
	}

	@Override
	protected void init() {
		ib_back = (ImageButton) findViewById(R.id.ib_back);
		tv_title = (TextView) findViewById(R.id.tv_title);
		rl_create = (RelativeLayout) findViewById(R.id.rl_create);
		rl_join = (RelativeLayout) findViewById(R.id.rl_join);
		ib_right = (ImageButton) findViewById(R.id.ib_right);
	}

	@Override
	protected void setListener() {
		ib_back.setOnClickListener(this);
		rl_create.setOnClickListener(this);
		rl_join.setOnClickListener(this);
		ib_right.setOnClickListener(this);
	}

	@Override
	protected void processLogic() {

	}

	@Override
	protected void initData() {
		// The right-hand title button is made visible and given the settings icon; its clicks open
		// the settings page in onClick.
		ib_right.setVisibility(View.VISIBLE);
		ib_right.setImageResource(R.mipmap.xj_setting);
		tv_title.setText("联盟推广");
	}

	@Override
	public void onClick(View v) {
		// The user id is read fresh on each click and appended unencoded, so a null id produces a
		// URL ending in the text "null" and an empty id leaves the parameter empty.
		String userid = LoginUtils.getInstance().getUserId();
		switch (v.getId()) {
		case R.id.rl_create:
			goWebActivity("http://shop.example/mallapp/Union/union?user_id="+userid);
			break;
		case R.id.rl_join:
			goWebActivity("http://shop.example/mallapp/Union/isme?user_id="+userid);
			break;
		case R.id.ib_back:
			finish();
			pageSwitch();
			break;
		case R.id.ib_right:
			goWebActivity("http://shop.example/mallapp/Union/set?user_id="+userid);
			break;
		default:
			break;
		}

	}

	// 打开web页面
	private void goWebActivity(String url) {
		// The URL travels in the "actionurl" extra, the key WebActivity is handed; pageSwitch runs
		// after startActivity to play the transition.
		Intent intent = new Intent(this, WebActivity.class);
		intent.putExtra("actionurl", url);
		startActivity(intent);
		pageSwitch();
	}

}
