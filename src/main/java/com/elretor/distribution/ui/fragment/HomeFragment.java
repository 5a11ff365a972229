/*
 * Shows the home storefront page in a pull-to-refresh web view, with header buttons for purchases,
 * messages and search. A link passed in the launching intent under "actionurl" is first opened in
 * a WebActivity, and the home page is then loaded in onResume; without such a link, processLogic
 * loads the home page directly. The web view callback keeps navigation to the home address inside
 * this view and sends every other address to a new WebActivity. Loading and error overlays are
 * ViewStubs that are inflated on first use and only toggled after that, and a Handler hides the
 * loading overlay one second after a page finishes.
 */
package com.elretor.distribution.ui.fragment;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.elretor.distribution.R;
import com.elretor.distribution.common.ActionIntent;
import com.elretor.distribution.engine.IWebViewError;
import com.elretor.distribution.ui.BaseFragment;
import com.elretor.distribution.ui.activity.PurchaseActivity;
import com.elretor.distribution.ui.activity.SearchActivity;
import com.elretor.distribution.ui.activity.WebActivity;
import com.elretor.distribution.utils.PromptManager;
import com.elretor.distribution.utils.SharedPeferencesUtils;
import com.elretor.distribution.widget.MyWebView;
import com.elretor.distribution.widget.refresh.PullToRefreshBase;
import com.elretor.distribution.widget.refresh.PullToRefreshWebView;
import com.elretor.distribution.wxapi.WXEntryActivity;
import com.umeng.analytics.MobclickAgent;

import io.rong.imkit.RongIM;

/**
 * 首页
 */
public class HomeFragment extends BaseFragment implements View.OnClickListener,IWebViewError {
	private static final String TAG = HomeFragment.class.getSimpleName();
	private MyWebView webview;
	private RelativeLayout rl_search_box;
	private PullToRefreshWebView pullToRefreshWebView;
	/**
	 * Link taken from the launching activity's intent; while it is non-empty the home page load
	 * waits for onResume, which then clears it so the load happens only once.
	 */
	private String actionUrl;
	/**
	 * Stays null until showLoading first inflates it; after that, setVisibility on the inflated
	 * stub is applied to the inflated layout, so the stub serves as the overlay's show/hide
	 * handle.
	 */
	private ViewStub vs_loading;
	/**
	 * Null until the first load error; showErrorPage inflates it once and later only makes it
	 * visible again.
	 */
	private ViewStub vs_error;
	private Button btn_refresh;
	private ImageButton ib_message;
	private ImageButton ib_purchase;
	private ImageView iv_prompt;
	/**
	 * Hides the loading overlay when the delayed message from dismissLoading arrives; that message
	 * is only sent once vs_loading is non-null.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			vs_loading.setVisibility(View.GONE);
		}
	};

	@Override
	protected int getContentViewId() {
		return R.layout.fragment_home;
	}

	@Override
	protected void init() {
		// Views are looked up through the host activity rather than the fragment's own view, so
		// these ids must be reachable from the activity's view hierarchy.
		pullToRefreshWebView = (PullToRefreshWebView) getActivity().findViewById(R.id.webview_main);
		webview = pullToRefreshWebView.getRefreshableView();
		ib_purchase = (ImageButton) getActivity().findViewById(R.id.ib_purchase);
		ib_message = (ImageButton) getActivity().findViewById(R.id.ib_message);
		rl_search_box = (RelativeLayout) getActivity().findViewById(R.id.rl_search_box);
		iv_prompt = (ImageView) getActivity().findViewById(R.id.iv_prompt);
		actionUrl = getActivity().getIntent().getStringExtra("actionurl");
	}

	@Override
	protected void initData() {
	}
	/**
	 * 消息处理
	 */
	public void showIMPrompt(int unreadCount){
		// Any positive count shows the badge; zero or a negative count hides it with INVISIBLE, so
		// the header layout keeps its space.
		if(unreadCount>0){
			iv_prompt.setVisibility(View.VISIBLE);
		}else{
			iv_prompt.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	protected void setListener() {
		ib_purchase.setOnClickListener(this);
		ib_message.setOnClickListener(this);
		rl_search_box.setOnClickListener(this);
		// Registers this fragment so that load errors reported by the web view client end up in
		// showErrorPage.
		webview.myWebViewClient.setErrorCallBack(this);
		webview.setOnLongClickListener(new View.OnLongClickListener() {
			public boolean onLongClick(View v) {
				// Returning true consumes every long press, so the web view's default long-press
				// handling never runs.
				return true;
			}
		});
	}

	@Override
	protected void processLogic() {
		pullToRefreshWebView.canPullDownToRefresh = true;
		webview.setCallBack(new MainWVWVCallBack());
		// With a deep link, the home page is not loaded here; the link opens in WebActivity
		// (whichpage 0), and onResume loads the home page when the user returns.
		if (!TextUtils.isEmpty(actionUrl)) {
			Intent intent = new Intent(getActivity(), WebActivity.class);
			intent.putExtra("actionurl", actionUrl);
			intent.putExtra("whichpage", 0);
			startActivity(intent);
			pageSwitch();
		} else {
			webview.loadUrl("http://shop.example/mallapp/indexapp");
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.ib_purchase:
				Intent intent = new Intent(getActivity(), PurchaseActivity.class);
				startActivity(intent);
				pageSwitch();
				break;
			case R.id.ib_message:
				toMessage();
				break;
			case R.id.rl_search_box:
				Intent intent1 = new Intent(getActivity(), SearchActivity.class);
				getActivity().startActivity(intent1);
				pageSwitch();
				break;
			// This button exists only after showErrorPage has inflated the error layout and
			// attached this listener to it.
			case R.id.btn_refresh:
				refresh();
				break;
		}

	}

	public void toMessage(){
		// When the "isLogined" flag is missing it counts as false, so the user goes to the login
		// screen, tagged with ActionIntent.IM.
		if (!SharedPeferencesUtils.getBoolean(getActivity(), "isLogined", false)){
			Intent intent = new Intent(getActivity(), WXEntryActivity.class);
			intent.putExtra("whichpage",ActionIntent.IM);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			pageSwitch();
		} else {
			// If the IM instance is null, the tap does nothing at all.
			if(RongIM.getInstance() != null){
				RongIM.getInstance().startConversationList(getActivity());
				pageSwitch();
			}
		}
	};

	@Override
	public void showErrorPage() {
		if (vs_error == null) {
			vs_error = (ViewStub) getActivity().findViewById(R.id.vs_error_home);
			vs_error.inflate();
			btn_refresh = (Button) getActivity().findViewById(R.id.btn_refresh);
			btn_refresh.setOnClickListener(this);
		} else {
			vs_error.setVisibility(View.VISIBLE);
		}
	}

	private void refresh() {
		// Without a network connection, only a toast is shown and any visible error page stays;
		// otherwise the page reloads, and the error overlay is swapped for the loading overlay
		// only if it was ever inflated.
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
	private class MainWVWVCallBack implements MyWebView.WVCallBack {
		@Override
		public boolean onLoadUrl(String url) {
			// Yields true only for the exact home page address; any other address starts a new
			// WebActivity (whichpage 0) and yields false.
			boolean isGoBack = false;
			if (url.equals("http://shop.example/mallapp/indexapp")) {
				isGoBack = true;
			} else {
				Intent intent = new Intent(getActivity(), WebActivity.class);
				intent.putExtra("actionurl", url);
				intent.putExtra("whichpage", 0);
				startActivity(intent);
				pageSwitch();
			}
			return isGoBack;
		}

		@Override
		public void onGetTitle(String title) {
		}

		@Override
		public void onPageStarted(WebView view, String url) {

			// During a pull-to-refresh the state is not RESET, so the overlay is skipped and the
			// pull header shows progress instead; the overlay is also skipped when there is no
			// network.
			if (pullToRefreshWebView.getState() == PullToRefreshBase.State.RESET) {
				// 不需要刷新
				if (PromptManager.isNetworkAvailable(getActivity())) {
					showLoading();
				}

			}
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			// Does not hide the overlay at once: dismissLoading schedules the hide one second
			// later.
			dismissLoading();
		}

		@Override
		public void onProgress(WebView view, int newProgress) {
		}
	}
	private void showLoading() {
		if (vs_loading == null) {
			vs_loading = (ViewStub) getActivity().findViewById(R.id.vs_loading_home);
			vs_loading.inflate();
		} else {
			vs_loading.setVisibility(View.VISIBLE);
		}
	}

	private void dismissLoading() {

		if (vs_loading != null) {
			// Posts the hide message 1000 ms after the page finishes; if the overlay was never
			// inflated, nothing is scheduled.
			handler.sendEmptyMessageDelayed(0, 1000);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("HomeFragment");
		// Finishes the deep-link flow from processLogic: on the first resume after the link was
		// opened, the home page is loaded, and the link is cleared so later resumes skip this.
		if(!TextUtils.isEmpty(actionUrl)){
			webview.loadUrl("http://shop.example/mallapp/indexapp");
			actionUrl = null;
		}
	}
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("HomeFragment");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		webview.clearHistory();
		// Passing true clears the disk cache files as well as the in-memory cache.
		webview.clearCache(true);
	}

}
