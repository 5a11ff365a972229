package com.elretor.distribution.ui.activity;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.elretor.distribution.R;
import com.elretor.distribution.ui.BaseFragmentActivity;
import com.elretor.distribution.ui.fragment.PurchaseFragment;

/**
 * 采购单列表
 *
 */
public class PurchaseActivity extends BaseFragmentActivity{

	private FragmentManager fragmentManager;
	private PurchaseFragment purchaseFragment;
	
	@Override
	protected int getContentViewId() {
		return R.layout.activity_purchase;
	}

	@Override
	protected void init() {
		fragmentManager = getSupportFragmentManager();
	}

	@Override
	protected void setListener() {

	}

	@Override
	protected void initData() {
		FragmentTransaction ft = fragmentManager.beginTransaction();
		// The fragment is created at most once per activity instance, or taken over when it was
		// restored with the activity, and is always told to show its back button.
		if (purchaseFragment == null) {
			purchaseFragment = (PurchaseFragment) fragmentManager.findFragmentById(R.id.fl_content);
		}
		if (purchaseFragment == null) {
			purchaseFragment = new PurchaseFragment();
		}
		purchaseFragment.setShowBackBtn(true);
		if (!purchaseFragment.isAdded()) {
			ft.add(R.id.fl_content, purchaseFragment);
		}
		// Allows committing after state is saved. The transaction can then be lost if the activity
		// is restored.
		ft.commitAllowingStateLoss();
	}

	@Override
	protected void processLogic() {
		
	}
	
	public void goBack() {
		finish();
		pageSwitch();
	}

}
