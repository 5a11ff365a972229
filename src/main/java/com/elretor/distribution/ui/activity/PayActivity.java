/*
 * Hosts the payment flow in a web view. setListener loads the URL from the "actionurl" extra and
 * registers this activity with the web view's clients for page events and load errors. Page starts
 * show a loading overlay and toggle the title bar, page finishes hide the overlay after a delay,
 * and load errors show a page with a refresh button. Reaching the order list or the pay page opens
 * MainActivity's all-orders view, and back, by key or button, navigates only while a finished
 * cashier page is shown.
 */
package com.elretor.distribution.ui.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewStub;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elretor.distribution.R;
import com.elretor.distribution.common.ActionIntent;
import com.elretor.distribution.engine.IWebViewError;
import com.elretor.distribution.ui.BaseActivity;
import com.elretor.distribution.utils.PromptManager;
import com.elretor.distribution.utils.WebViewUtils;
import com.elretor.distribution.widget.MyWebView;

/**
 * 支付界面
 *
 */
public class PayActivity extends BaseActivity implements View.OnClickListener,IWebViewError{

	private ImageButton ib_back;
	private Button btn_refresh;
	private TextView tv_title;
	
	
	/**要加载的URL*/
	private String urlStart;
	
	private MyWebView mWebView;
		
	/**
	 * Inflated lazily on first use; once a stub is inflated, setVisibility on it is applied to the
	 * layout it inflated, so later calls just toggle that layout.
	 */
	private ViewStub vs_error;
	private ViewStub vs_loading;
	
	private RelativeLayout titleLayout;
	
	
	@Override
	protected int getContentViewId() {
		return R.layout.activity_pay;
	}

	@Override
	protected void init() {
		mWebView = (MyWebView) findViewById(R.id.mwebview);
		titleLayout = (RelativeLayout) findViewById(R.id.titleLayout);
		ib_back = (ImageButton) findViewById(R.id.ib_back);
		tv_title = (TextView) findViewById(R.id.tv_title);
		urlStart=getIntent().getStringExtra("actionurl");
	}

	@Override
	protected void setListener() {
		mWebView.loadUrl(urlStart);
		mWebView.setCallBack(new WebWVCallBack());
		ib_back.setOnClickListener(this);
		mWebView.myChromeClient.setActivity(this);
		mWebView.myWebViewClient.setActivity(this);
		mWebView.myWebViewClient.setErrorCallBack(this);
	}

	@Override
	protected void initData() {
		
	}

	@Override
	protected void processLogic() {
		
	}

	@Override
	public void showErrorPage() {
		// The first error inflates the stub and wires its refresh button; until then btn_refresh
		// is null and its click case cannot be reached.
		if (vs_error == null) {
			vs_error = (ViewStub) findViewById(R.id.vs_error_pay);
			vs_error.inflate();
			btn_refresh = (Button) findViewById(R.id.btn_refresh);
			btn_refresh.setOnClickListener(this);
		}else{
			vs_error.setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ib_back://返回
			goBack();
			break;
		case R.id.btn_refresh://刷新
			refresh();
			break;
		}
	}
	
	/**
	 * 返回
	 */
	private void goBack() {
		String currentUrl = WebViewUtils.getCurrentUrl(mWebView);
		// Outside a page whose URL contains "/mallapp/cashier/paywc" nothing happens, so back
		// neither finishes the activity nor steps back in the web view history.
		if (!TextUtils.isEmpty(currentUrl) && currentUrl.contains("/mallapp/cashier/paywc")) {
			Intent intent = new Intent(PayActivity.this,MainActivity.class);
			intent.putExtra("whichpage", ActionIntent.FRAGMENT_MY);
			intent.putExtra("detail_page", ActionIntent.DETAIL_PAGE_ALL_ORDER);
			// If MainActivity is already in the task, CLEAR_TOP closes the activities above it,
			// this one included.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			pageSwitch();
		}
	}

	/**
	 * 刷新
	 */
	private void refresh() {
		// Without a network the error page stays and nothing is reloaded.
		if (!PromptManager.isNetworkAvailable(this)) {
			showToastShort("网络未连接");
		}else{
			mWebView.reload();
			showLoading();
			dismissErrorPage();
		}
	}
	
	/**
	 * 网页加载错误消失
	 */
	private void dismissErrorPage() {
		if (vs_error != null) {
			vs_error.setVisibility(View.GONE);
		}
	}
	
	/**
	 * 加载页显示
	 */
	private void showLoading() {
		if (vs_loading == null) {
			vs_loading = (ViewStub) findViewById(R.id.vs_loading_pay);
			vs_loading.inflate();
		}else{
			vs_loading.setVisibility(View.VISIBLE);
		}
		dismissErrorPage();
	}
	
	/**
	 * 页面加载完毕，延迟隐藏加载页
	 */
	private void dismissLoading() {
		if(vs_loading != null){
			// Hides the overlay 1000 ms later rather than at once; it is skipped when the loading
			// stub was never inflated, which keeps handleMessage from touching a null stub.
			handler.sendEmptyMessageDelayed(0, 1000);
		}
	}
	
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			vs_loading.setVisibility(View.GONE);
		}
	};
	
	/**
	 * 网页加载回调
	 */
	private class WebWVCallBack implements MyWebView.WVCallBack{
		
		@Override
		public boolean onLoadUrl(String urlstring) {
			// Returns true for every URL; only order-list or pay-page URLs on the mall host also
			// open MainActivity at the all-orders page.
			if (!TextUtils.isEmpty(urlstring) && (urlstring.contains("http://mall.example/mallapp/individual/orderall") || urlstring.contains("http://mall.example/mall/user/pay"))) {
				Intent intent = new Intent(PayActivity.this,MainActivity.class);
				intent.putExtra("whichpage", ActionIntent.FRAGMENT_MY);
				intent.putExtra("detail_page", ActionIntent.DETAIL_PAGE_ALL_ORDER);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				pageSwitch();
			}
			return true;
		}
		
		@Override
		public void onProgress(WebView view, int newProgress) {
		}

		@Override
		public void onGetTitle(String title) {
			if (!TextUtils.isEmpty(title)) {
				tv_title.setText(title);
			}
		}
		
		@Override
		public void onPageStarted(WebView view, String url) {
			showLoading();
			
			// The title bar with its back button is visible only on the finished cashier page.
			if (url.contains("/mallapp/cashier/paywc")) {
				titleLayout.setVisibility(View.VISIBLE);
			}else{
				titleLayout.setVisibility(View.GONE);
			}
		}
		
		@Override
		public void onPageFinished(WebView view, String url) {
			dismissLoading();
		}

	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back press is taken over and consumed; repeats from a held key go to the
		// default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
}
