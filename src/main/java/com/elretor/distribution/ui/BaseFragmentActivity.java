package com.elretor.distribution.ui;

import android.support.v4.app.FragmentActivity;
import android.os.Bundle;
import android.widget.Toast;

import com.elretor.distribution.AppApplication;
import com.elretor.distribution.AppManager;
import com.elretor.distribution.ui.dialog.LoadingDialog;
import com.elretor.distribution.utils.AnimationUtils;

/**
 * Base for the support library's FragmentActivity, with the hooks and helpers of BaseActivity: subclasses supply the layout id and the four setup hooks, which run in a
 * fixed order once the layout is set. Each activity joins AppManager's stack while it lives.
 */
public abstract class BaseFragmentActivity extends FragmentActivity {

	protected LoadingDialog loadingDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getInstance().addActivity(this);
		setContentView(getContentViewId());
		loadingDialog = new LoadingDialog(this);
		init();
		setListener();
		initData();
		processLogic();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		AppManager.getInstance().removeActivity(this);
	}

	protected abstract int getContentViewId();

	protected abstract void init();

	protected abstract void setListener();

	protected abstract void initData();

	protected abstract void processLogic();

	protected void showToastShort(String content) {
		Toast.makeText(AppApplication.getContext(), content, Toast.LENGTH_SHORT).show();
	}

	protected void pageSwitch() {
		AnimationUtils.switchActivity(this);
	}

	protected void showLoadingDialog() {
		if (!isFinishing() && !loadingDialog.isShowing()) {
			loadingDialog.show();
		}
	}

	protected void dismissLoadingDialog() {
		if (loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
	}
}
