/*
 * Builds the account page: a header with avatar and nickname, shortcut buttons for orders, cart,
 * favourites, address, password and settings, and an embedded web view that shows a summary page.
 * Every web shortcut, and every link tapped in the embedded page, opens a WebActivity with
 * whichpage 3. Each onResume refreshes the name and avatar from LoginUtils, reloads the web view,
 * and handles a one-shot jump request stored in MainActivity.detailPage. Avatar changes go through
 * UploadPhotoDialog, whose callbacks upload the bitmap and pass the server reply to
 * checkPhotoResult. Loading and error overlays follow the same lazy ViewStub pattern as the home
 * page.
 */
package com.elretor.distribution.ui.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ScrollView;
import android.widget.TextView;

import com.elretor.distribution.AppApplication;
import com.elretor.distribution.R;
import com.elretor.distribution.common.API;
import com.elretor.distribution.common.ActionIntent;
import com.elretor.distribution.common.GlobalCache;
import com.elretor.distribution.engine.IWebViewError;
import com.elretor.distribution.entities.ModifyPhotoEntity;
import com.elretor.distribution.entities.NumberEntity;
import com.elretor.distribution.ui.BaseFragment;
import com.elretor.distribution.ui.activity.MainActivity;
import com.elretor.distribution.ui.activity.ModifyPwdPhoneActivity;
import com.elretor.distribution.ui.activity.SettingActivity;
import com.elretor.distribution.ui.activity.WebActivity;
import com.elretor.distribution.ui.dialog.UploadPhotoDialog;
import com.elretor.distribution.utils.LoginUtils;
import com.elretor.distribution.utils.PhotoUtils;
import com.elretor.distribution.utils.PromptManager;
import com.elretor.distribution.widget.MyWebView;
import com.elretor.distribution.widget.refresh.PullToRefreshWebView;
import com.umeng.analytics.MobclickAgent;

import net.tsz.afinal.FinalBitmap;

/**
 * 我的
 */
public class MyFragment extends BaseFragment implements View.OnClickListener, IWebViewError {
	private ImageButton ib_photo_my;
	private TextView tv_name;
	private Button btn_wait_pay;
	private Button btn_wait_send;
	private Button btn_wait_get;
	private Button btn_all;
	private Button btn_cart;
	private Button btn_collect;
	private Button btn_address;
	private Button btn_modify_pwd;
	private Button btn_setting;
	private UploadPhotoDialog uploadPhotoDialog;
	private PhotoUtils photoUtils;
	private PullToRefreshWebView prWebview;
	private MyWebView webview;
	private ViewStub vs_loading;
	private ViewStub vs_error;
	private int outputX = 176, outputY = 176;
	private Button btn_refresh;
	/**
	 * Placeholder built in initData; FinalBitmap uses it both while the remote portrait loads and
	 * when that load fails.
	 */
	private Bitmap defaultBitmap;
	private ScrollView sv_my;
	/**
	 * Hides the loading overlay one second after a page finishes; dismissLoading only sends the
	 * message once vs_loading exists.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			vs_loading.setVisibility(View.GONE);
		}
	};

	@Override
	protected int getContentViewId() {
		return R.layout.fragment_my;
	}

	@Override
	protected void init() {
		sv_my = (ScrollView) getActivity().findViewById(R.id.sv_my);
		ib_photo_my = (ImageButton) getActivity().findViewById(R.id.ib_photo_my);
		tv_name = (TextView) getActivity().findViewById(R.id.tv_name_my);
		btn_wait_pay = (Button) getActivity().findViewById(R.id.btn_wait_pay);
		btn_wait_send = (Button) getActivity().findViewById(R.id.btn_wait_send);
		btn_wait_get = (Button) getActivity().findViewById(R.id.btn_wait_get);
		btn_all = (Button) getActivity().findViewById(R.id.btn_all);
		btn_cart = (Button) getActivity().findViewById(R.id.btn_cart);
		btn_collect = (Button) getActivity().findViewById(R.id.btn_collect);
		btn_address = (Button) getActivity().findViewById(R.id.btn_address);
		btn_modify_pwd = (Button) getActivity().findViewById(R.id.btn_modify_pwd);
		btn_setting = (Button) getActivity().findViewById(R.id.btn_setting);
		// Like the other views, this is found through the activity, so the ids must be present in
		// the host activity's hierarchy.
		prWebview = (PullToRefreshWebView) getActivity().findViewById(R.id.webview_my);
		webview = prWebview.getRefreshableView();
	}

	@Override
	protected void initData() {
		// Loads the summary page once here; after that, onResume reloads it each time the fragment
		// comes back.
		webview.loadUrl("http://shop.example/mallapp/jbtj/jbtj");
		defaultBitmap = PromptManager.draw2Bitmap(getActivity(), R.mipmap.user);
	}

	@Override
	protected void setListener() {
		ib_photo_my.setOnClickListener(this);
		btn_wait_pay.setOnClickListener(this);
		btn_wait_send.setOnClickListener(this);
		btn_wait_get.setOnClickListener(this);
		btn_all.setOnClickListener(this);
		btn_cart.setOnClickListener(this);
		btn_collect.setOnClickListener(this);
		btn_address.setOnClickListener(this);
		btn_modify_pwd.setOnClickListener(this);
		btn_setting.setOnClickListener(this);
		// Both clients get the host activity, and this fragment becomes the error callback, so
		// load failures reach showErrorPage.
		webview.myWebViewClient.setActivity(getActivity());
		webview.myChromeClient.setActivity(getActivity());
		webview.myWebViewClient.setErrorCallBack(this);
		webview.setCallBack(new MyWVCallBack());
	}


	private class MyWVCallBack implements MyWebView.WVCallBack {

		@Override
		public boolean onLoadUrl(String url) {
				// Each address requested by the embedded page is opened in a new WebActivity
				// (whichpage 3), and the callback always returns false.
				Intent intent = new Intent(getActivity(), WebActivity.class);
				intent.putExtra("actionurl", url);
				intent.putExtra("whichpage", 3);
				startActivity(intent);
				pageSwitch();
			return false;
		}

		@Override
		public void onGetTitle(String title) {
		}

		@Override
		public void onPageStarted(WebView view, String url) {
			// Unlike the home page, the overlay is shown on every page start, with no check of
			// network or pull state.
			showLoading();
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			dismissLoading();
		}

		@Override
		public void onProgress(WebView view, int newProgress) {
		}
	}

	@Override
	public void showErrorPage() {
		if (vs_error == null) {
			vs_error = (ViewStub) getActivity().findViewById(R.id.vs_error);
			vs_error.inflate();
			btn_refresh = (Button) getActivity().findViewById(R.id.btn_refresh);
			btn_refresh.setOnClickListener(this);
		} else {
			vs_error.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void processLogic() {
	}

	/**
	 * 获取用户数量
	 */
	public void getNumber() {
		// Request code 1010 with the app's unique key; only code "1" updates the buttons, "-1" and
		// "0" show a toast only in debug builds, and any other code is ignored.
		API.getNumber(AppApplication.getUniqueKey(), new API.ApiListener<NumberEntity>() {
			@Override
			public void onApiSuccess(int requestCode, NumberEntity entity) {
				String code = entity.code;
				if ("-1".equals(code)) {
					if (GlobalCache.isDebug) {
						showToastShort("用户数量信息获取失败");
					}
				} else if ("0".equals(code)) {
					if (GlobalCache.isDebug) {
						showToastShort("用户数量信息获取失败");
					}
				} else if ("1".equals(code)) {
					String dfh = entity.result.dfh;
					String dfk = entity.result.dfk;
					String dsh = entity.result.dsh;
					// Each count is parsed only when non-empty, so a missing field keeps the old
					// button text; for example, dfh "3" gives "3 待发货". A non-numeric value makes
					// Integer.parseInt throw NumberFormatException.
					if (!TextUtils.isEmpty(dfh)) {
						Integer daifahuo = Integer.parseInt(dfh);
						btn_wait_send.setText(daifahuo + " 待发货");
					}
					if (!TextUtils.isEmpty(dfk)) {
						Integer daifukuan = Integer.parseInt(dfk);
						btn_wait_pay.setText(daifukuan + " 待付款");
					}
					if (!TextUtils.isEmpty(dsh)) {
						Integer daishouhuo = Integer.parseInt(dsh);
						btn_wait_get.setText(daishouhuo + " 待收货");
					}
				}
			}

			@Override
			public void onApiFail(int requestCode) {
				if (GlobalCache.isDebug) {
					showToastShort("用户数量信息获取失败");
				}
			}
		}, 1010, NumberEntity.class);
	}

	private void updateUserInfo() {
		String realName = LoginUtils.getInstance().getNick();
		// An empty nickname leaves whatever the text view already shows.
		if (!TextUtils.isEmpty(realName)) {
			tv_name.setText(realName);
		}

		String portrait = LoginUtils.getInstance().getPortrait();
		showUserPhoto(portrait);
	}

	private void showUserPhoto(String portrait) {
		// A non-empty portrait address is written back through LoginUtils before display, so an
		// address returned by an upload is stored too; an empty one falls back to the bundled user
		// icon.
		if (!TextUtils.isEmpty(portrait)) {
			LoginUtils.getInstance().savePortrait(portrait);
			FinalBitmap fb = FinalBitmap.create(getActivity());
			fb.display(ib_photo_my, portrait, defaultBitmap, defaultBitmap);
		} else {
			ib_photo_my.setImageResource(R.mipmap.user);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_modify_pwd:
				toModifyPwd();
				break;
			case R.id.ib_photo_my:
				changePhoto();
				break;
			case R.id.btn_wait_pay:
				goWebActivity("http://shop.example/mallapp/individual/orderall?order_type=1");
				break;
			case R.id.btn_wait_send:
				goWebActivity("http://shop.example/mallapp/individual/orderall?order_type=2");
				break;
			case R.id.btn_wait_get:
				goWebActivity("http://shop.example/mallapp/individual/orderall?order_type=3");
				break;
			case R.id.btn_all:
				goWebActivity("http://shop.example/mallapp/individual/orderall");
				break;
			case R.id.btn_cart:
				goWebActivity("http://shop.example/mallapp/cart");
				break;
			case R.id.btn_collect:
				goWebActivity("http://shop.example/mallapp/collection/collectionlist");
				break;
			case R.id.btn_address:
				goWebActivity("http://shop.example/mallapp/address/addresslist");
				break;
			case R.id.btn_setting:
				toSettingActivity();
				break;
			case R.id.btn_refresh:
				refresh();
				break;
		}

	}

	private void toModifyPwd() {
		Intent intent = new Intent(getActivity(), ModifyPwdPhoneActivity.class);
		intent.putExtra("type", ActionIntent.TYPE_RESET_PWD);
		startActivity(intent);
		pageSwitch();
	}

	private void changePhoto() {
		if (photoUtils == null) {
			photoUtils = PhotoUtils.getInstance(getActivity());
		}
		if (uploadPhotoDialog == null) {
			// The dialog is created on the first tap and reused afterwards; the camera and album
			// paths upload in the same way with request code 100 and share checkPhotoResult.
			uploadPhotoDialog = new UploadPhotoDialog(getActivity(), new UploadPhotoDialog.IUploadPhotoCallBack() {
				@Override
				public void onPhotograph(Bitmap bitmap) {
					API.modifyUserPhoto(bitmap, AppApplication.getUniqueKey(), new API.ApiListener<ModifyPhotoEntity>() {
						@Override
						public void onApiSuccess(int requestCode, ModifyPhotoEntity modifyPhotoEntity) {
							checkPhotoResult(modifyPhotoEntity);
						}

						@Override
						public void onApiFail(int requestCode) {
							showToastShort("头像上传失败");
						}
					}, 100, ModifyPhotoEntity.class);

				}

				@Override
				public void onAlbum(Bitmap bitmap) {
					API.modifyUserPhoto(bitmap, AppApplication.getUniqueKey(), new API.ApiListener<ModifyPhotoEntity>() {
						@Override
						public void onApiSuccess(int requestCode,final ModifyPhotoEntity modifyPhotoEntity) {
							checkPhotoResult(modifyPhotoEntity);
						}

						@Override
						public void onApiFail(int requestCode) {
							showToastShort("头像上传失败");
						}
					}, 100, ModifyPhotoEntity.class);
				}

				@Override
				public void onCancel() {
				}
			});
		}
		uploadPhotoDialog.show();
	}

	/**
	 * Only code "1" counts as success and shows the new portrait from result; "-1", "0" and "2"
	 * show the failure toast, and any other code gives no feedback.
	 */
	private void checkPhotoResult(ModifyPhotoEntity modifyPhotoEntity) {
		String code = modifyPhotoEntity.code;
		if ("-1".equals(code)) {
			showToastShort("头像上传失败");
		} else if ("0".equals(code)) {
			showToastShort("头像上传失败");
		} else if ("1".equals(code)) {
			showToastShort("头像上传成功");
			showUserPhoto(modifyPhotoEntity.result);
		} else if ("2".equals(code)) {
			showToastShort("头像上传失败");
		}
	}

	/**
	 * Making the top name view focusable and giving it focus lets the enclosing ScrollView scroll
	 * it into view, which brings the page back to its top.
	 */
	public void scrollTop() {
		if(tv_name != null){
			tv_name.setFocusable(true);
			tv_name.setFocusableInTouchMode(true);
			tv_name.requestFocus();
		}
	}


	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("MyFragment");
		scrollTop();
		updateUserInfo();
		webview.reload();
		// Casts the host to MainActivity, so this fragment needs that activity or the cast throws.
		// DETAIL_PAGE_ORDER opens the order list with order_type=1, the same page as the 待付款
		// button, and DETAIL_PAGE_ALL_ORDER opens the full order list.
		if(((MainActivity)getActivity()).detailPage == ActionIntent.DETAIL_PAGE_ORDER){
			goWebActivity("http://shop.example/mallapp/individual/orderall?order_type=1");
		}else if(((MainActivity)getActivity()).detailPage == ActionIntent.DETAIL_PAGE_ALL_ORDER){
			goWebActivity("http://shop.example/mallapp/individual/orderall");
		}
		((MainActivity) getActivity()).detailPage = -1;
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("MyFragment");
	}

	// 去设置页
	private void toSettingActivity() {
		Intent intent = new Intent(getActivity(), SettingActivity.class);
		startActivity(intent);
		pageSwitch();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Forwards camera and album results to the dialog, which owns the photo pick; if the
		// dialog was never created, results are dropped.
		if (uploadPhotoDialog != null) {
			uploadPhotoDialog.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * 进入相应的web页面
	 */
	public void goWebActivity(String url) {
			// Shared by the shortcut buttons and the onResume jumps; whichpage 3 tags the
			// WebActivity as opened from this page.
			Intent intent = new Intent(getActivity(), WebActivity.class);
			intent.putExtra("actionurl", url);
			intent.putExtra("whichpage", 3);
			startActivity(intent);
			pageSwitch();
	}

	private void showLoading() {
		if (vs_loading == null) {
			vs_loading = (ViewStub) getActivity().findViewById(R.id.vs_loading);
			vs_loading.inflate();
		} else {
			vs_loading.setVisibility(View.VISIBLE);
		}
	}

	private void dismissLoading() {

		if (vs_loading != null) {
			// Schedules the hide 1000 ms later; if the overlay was never inflated, nothing is
			// sent.
			handler.sendEmptyMessageDelayed(0, 1000);
		}
	}

	private void refresh() {
		// Without a network connection, only a toast is shown; otherwise the page reloads, and the
		// error overlay is swapped for loading only if it was ever inflated.
		if (!PromptManager.isNetworkAvailable(getActivity())) {
			showToastShort("网络未连接");
		} else {
			webview.reload();
			if (vs_error != null) {
				showLoading();
				vs_error.setVisibility(View.GONE);
			}
		}
	}

}
