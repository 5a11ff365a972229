/*
 * Base for the app's fragments: it inflates the layout whose id the subclass returns from
 * getContentViewId, then, once the host activity exists, calls init, setListener, initData and
 * processLogic in that order before building a LoadingDialog. Subclasses therefore find views in
 * init, wire them in setListener, and cannot rely on loadingDialog inside any of the four hooks,
 * since it is still unset then.
 */
package com.elretor.distribution.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.elretor.distribution.AppApplication;
import com.elretor.distribution.ui.dialog.LoadingDialog;
import com.elretor.distribution.utils.AnimationUtils;

@SuppressLint("NewApi")
public abstract class BaseFragment extends Fragment {

	private final String LOGTAG = "BaseFragment";
	protected Activity parentActivity;
	protected AppApplication appContext;
	protected LoadingDialog loadingDialog;

	@Override
	public void onAttach(Activity activity) {
		parentActivity = getActivity();
		// The cast requires the application object to be an AppApplication; any other class throws
		// ClassCastException here.
		appContext = (AppApplication) this.parentActivity.getApplication();
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(getContentViewId(), container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		init();
		setListener();
		initData();
		processLogic();
		loadingDialog = new LoadingDialog(getActivity());
	}

	protected abstract void init();

	protected abstract void setListener();

	protected abstract void processLogic();

	protected abstract int getContentViewId();

	protected abstract void initData();

	protected void showToastShort(String content) {
		Toast.makeText(AppApplication.getContext(), content, Toast.LENGTH_SHORT).show();
	}

	protected void pageSwitch() {
		AnimationUtils.switchActivity(getActivity());
	}
}
