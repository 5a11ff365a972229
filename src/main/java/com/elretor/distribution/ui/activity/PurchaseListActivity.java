/*
 * Shows a paged grid of goods fetched through API.getPurchaseInfo, filtered by the key word and
 * category from the launching intent and sorted by one of three tabs: sales, newest or price. A
 * tab click empties the list and fetches page 1. Pulling up at the end fetches the next page with
 * the same sort, rebuilt from type and the two ascending flags, so those three fields must stay in
 * step with the last request. Once scrolling stops, images for the cells on screen load through
 * FinalBitmap. A broadcast receiver, registered in processLogic and removed in onDestroy, reloads
 * the list after login and patches one item's commission.
 */
package com.elretor.distribution.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elretor.distribution.R;
import com.elretor.distribution.common.API;
import com.elretor.distribution.entities.PurchaseDetailEntity;
import com.elretor.distribution.entities.PurchaseListEntity;
import com.elretor.distribution.ui.BaseActivity;
import com.elretor.distribution.ui.adapter.PurchaseListGridViewAdapter;
import com.elretor.distribution.utils.LogUtils;
import com.elretor.distribution.utils.SharedPeferencesUtils;
import com.elretor.distribution.widget.refresh.PullToRefreshBase;
import com.elretor.distribution.widget.refresh.PullToRefreshGridView;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalBitmap;

/**
 * 分销中心界面
 */
public class PurchaseListActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

	/**
	 * Current tab, one of TYPE_SALES, TYPE_NEW or TYPE_PRICE; onPullUpToRefresh reads it to
	 * rebuild the sort parameters for the next page.
	 */
	private int type;
	private final int TYPE_SALES = 0;
	private final int TYPE_NEW = 1;
	private final int TYPE_PRICE = 2;

	private RelativeLayout titleLayout;
	private ImageButton ib_back;
	private TextView tv_title;
	private ImageButton ib_search;
	private PullToRefreshGridView prgv;
	private LinearLayout ll_top;
	private LinearLayout ll_sales;
	private TextView tv_sales;
	private ImageView iv_sales;
	private Button btn_new;
	private LinearLayout ll_price;
	private TextView tv_price;
	private ImageView iv_price;
	private TextView tv_prompt;

	private GridView mGridView;
	private PurchaseListGridViewAdapter purchaseListGridViewAdapter;

	private List<PurchaseDetailEntity> purchaseList = new ArrayList<PurchaseDetailEntity>();

	/**
	 * salesAscending and priceAscending are true while that tab is sorted ascending. checkTab clears
	 * the other tab's flag, so returning to a tab starts descending again.
	 */
	private boolean salesAscending = false;
	private boolean priceAscending = false;
	private int page = 1;
	/**
	 * Page size that paging assumes: a list length that is not a multiple of it means the last
	 * page came back short.
	 */
	private final int STANDARD = 20;

	private Intent mIntent;
	private String keyWord;
	private String cateId;
	private Bitmap defaultBitmap;
	private FinalBitmap fb;// 用于异步加载图片资源
	private boolean isLogin;

	/**
	 * Null until processLogic registers it; onDestroy only unregisters it once it is set.
	 */
	private PurchaseListReceiver purchaseListReceiver;

	@Override
	protected int getContentViewId() {
		return R.layout.activity_purchase_list;
	}

	@Override
	protected void init() {
		titleLayout = (RelativeLayout) findViewById(R.id.titleLayout);
		ib_back = (ImageButton) findViewById(R.id.ib_back);
		tv_title = (TextView) findViewById(R.id.tv_title);
		ib_search = (ImageButton) findViewById(R.id.ib_search);
		prgv = (PullToRefreshGridView) findViewById(R.id.prgv);
		ll_top = (LinearLayout) findViewById(R.id.ll_top);
		ll_sales = (LinearLayout) findViewById(R.id.ll_sales);
		tv_sales = (TextView) findViewById(R.id.tv_sales);
		iv_sales = (ImageView) findViewById(R.id.iv_sales);
		btn_new = (Button) findViewById(R.id.btn_new);
		ll_price = (LinearLayout) findViewById(R.id.ll_price);
		tv_price = (TextView) findViewById(R.id.tv_price);
		iv_price = (ImageView) findViewById(R.id.iv_price);
		tv_prompt = (TextView) findViewById(R.id.tv_prompt);

		// The adapter and the click and scroll listeners attach to this inner GridView, so it must
		// be set before setListener and initData use it.
		mGridView = prgv.getRefreshableView();
		// Serves as both the loading image and the failure image when showCurrentView loads cell
		// images.
		defaultBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.default_p);
		fb = FinalBitmap.create(this);
	}

	@Override
	protected void setListener() {
		ib_search.setOnClickListener(this);
		ll_sales.setOnClickListener(this);
		btn_new.setOnClickListener(this);
		ll_price.setOnClickListener(this);
		ib_back.setOnClickListener(this);
		// Only the pull from the end is enabled, and that pull drives onPullUpToRefresh for
		// paging.
		prgv.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		mGridView.setOnItemClickListener(this);
		mGridView.setOnScrollListener(new MyScrollListener());
		prgv.setOnRefreshListener(new MyListViewRefershListener());
	}

	private class MyListViewRefershListener implements PullToRefreshBase.OnRefreshListener2 {

		@Override
		public void onPullDownToRefresh(PullToRefreshBase refreshView) {

		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase refreshView) {
			// A short last page means there is no more data. With 45 items, 45 % 20 = 5, so a
			// toast ends the refresh; with 40 items, page 40 / 20 + 1 = 3 is requested. An empty
			// list passes the check and asks for page 1.
			int size = purchaseList.size();
			if (size % STANDARD != 0) {
				prgv.onRefreshComplete();
				showToastShort("下面没有啦");
			} else {
				// Rebuilds the sort the current tab last requested: sales or price carry asc or
				// desc from their flag, and the newest tab sorts by add_time with no direction.
				String order;
				String sales;
				String price;
				if (type == TYPE_SALES) {
					order = "sales";
					price = null;
					// SALES为true时当前为升序
					if (salesAscending) {
						sales = "asc";
					} else {
						sales = "desc";
					}
				} else if (type == TYPE_PRICE) {
					order = "price";
					sales = null;
					if (priceAscending) {
						price = "asc";
					} else {
						price = "desc";
					}
				} else {
					order = "add_time";
					sales = null;
					price = null;
				}
				// Uses the four-argument overload so the current items stay and the new page is
				// appended.
				getHttpData((size / STANDARD + 1) + "", order, sales, price);
			}
		}
	}

	/**
	 * GridView滚动监听器
	 */
	private class MyScrollListener implements AbsListView.OnScrollListener {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			switch (scrollState) {
			// GridView滚动状态改变为静止时
			case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
				LogUtils.i("PurchaseListActivity", "stop");
				// When the grid comes to rest, the adapter is told scrolling has ended and images
				// are loaded for the cells now on screen.
				purchaseListGridViewAdapter.setScrollState(false);
				showCurrentView(view);
				break;
			// GridView滚动状态改变为手指触摸并滑动
			case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
				purchaseListGridViewAdapter.setScrollState(true);
				break;
			// GridView滚动状态改变为抛动
			case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
				LogUtils.i("PurchaseListActivity", "fling");
				purchaseListGridViewAdapter.setScrollState(true);
				break;
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

		}
	}

	/**
	 * 加载当前可见项的图片
	 */
	private void showCurrentView(AbsListView view) {
		// 获取可见区域中的子项数目
		int count = view.getChildCount();
		// Only attached children are visited. Each must contain an ImageView with id iv whose tag,
		// if set, is the image URL as a String.
		for (int i = 0; i < count; i++) {
			View child = view.getChildAt(i);
			ImageView iv = (ImageView) child.findViewById(R.id.iv);
			if (iv.getTag() != null) {
				String imageUrl = (String) iv.getTag();
				if (!TextUtils.isEmpty(imageUrl)) {
					fb.display(iv, imageUrl, defaultBitmap, defaultBitmap);
				}
			}
		}

	}

	@Override
	protected void initData() {
		// 解析intent
		parseIntent();

		ib_search.setVisibility(View.VISIBLE);
		tv_title.setText("我要分销");
		// Starts on the sales tab, which matches the sales-descending request in processLogic and
		// the false salesAscending flag.
		type = TYPE_SALES;
		// getHttpData and the scroll listener both call this adapter, so it must exist before
		// either runs.
		purchaseListGridViewAdapter = new PurchaseListGridViewAdapter(purchaseList, this);
		mGridView.setAdapter(purchaseListGridViewAdapter);
		tv_prompt.setText("正在加载...");
		tv_prompt.setTextColor(getResources().getColor(R.color.text_black2));
	}

	@Override
	protected void processLogic() {
		// First load: sales descending from page 1, using the key word and category read in
		// parseIntent.
		getHttpData("sales", "desc", null);

		// 注册广播
		registerPurchaseListReceiver();
	}

	/**
	 * 解析intent
	 */
	private void parseIntent() {
		mIntent = getIntent();
		keyWord = mIntent.getStringExtra("key_word");
		cateId = mIntent.getStringExtra("cate_id");
	}

	/**
	 * Starts a fresh query: empties the grid and shows the loading prompt at once, then requests
	 * page 1 so the response replaces the list rather than extending it.
	 */
	private void getHttpData(String order, String sales, String price) {
		purchaseList.clear();
		purchaseListGridViewAdapter.notifyDataSetChanged();
		tv_prompt.setVisibility(View.VISIBLE);
		tv_prompt.setText("正在加载...");
		tv_prompt.setTextColor(getResources().getColor(R.color.text_black2));
		getHttpData("1", order, sales, price);
	}

	/**
	 * Sends one page request. keyWord and cateId are read from the fields, so callers must set
	 * them first. Here page is the string parameter, not the field of the same name.
	 */
	private void getHttpData(String page, String order, String sales, String price) {
		isLogin = SharedPeferencesUtils.getBoolean(this, "isLogined", false);
		API.getPurchaseInfo(100, PurchaseListEntity.class, new API.ApiListener<PurchaseListEntity>() {
			@Override
			public void onApiSuccess(int requestCode, PurchaseListEntity purchaseListEntity) {
				// Called on both the success and the failure path, so the pull indicator resets
				// whether or not data came back.
				prgv.onRefreshComplete();
				// A null result leaves the screen unchanged apart from ending the refresh.
				if (purchaseListEntity.result != null) {
					if (purchaseListEntity.result.size() == 0) {
						tv_prompt.setVisibility(View.VISIBLE);
						tv_prompt.setText("很抱歉！ 没有找到相关商品");
						tv_prompt.setTextColor(getResources().getColor(R.color.red_pressed));
					} else {
						// Page 1 replaces the list and later pages append: after 40 items, page 3
						// with 20 results grows it to 60.
						if (Integer.parseInt(page) == 1) {
							purchaseList.clear();
							purchaseList.addAll(purchaseListEntity.result);
						} else {
							purchaseList.addAll(purchaseListEntity.result);
						}
						purchaseListGridViewAdapter.notifyDataSetChanged();
						tv_prompt.setVisibility(View.INVISIBLE);
					}
				}
			}

			@Override
			public void onApiFail(int requestCode) {
				prgv.onRefreshComplete();
				tv_prompt.setVisibility(View.VISIBLE);
				tv_prompt.setText("很抱歉！ 请求失败！");
				tv_prompt.setTextColor(getResources().getColor(R.color.red_pressed));
			}
		}, page, keyWord, cateId, order, sales, price, "purchase_info");
	}

	@Override
	public void onClick(View v) {
		// checkTab runs first to reset every tab's colour and icon and to clear the other tabs'
		// direction flags. It keeps the clicked tab's own flag so the branch below can flip it.
		checkTab(v.getId());
		switch (v.getId()) {
		case R.id.ll_sales:
			// A repeat click on the sales tab reverses its direction: from descending it requests
			// asc and shows the up arrow. A click that arrives from another tab starts at
			// descending.
			if (type == TYPE_SALES) {
				if (salesAscending) {
					iv_sales.setImageResource(R.mipmap.selected_down);
					getHttpData("sales", "desc", null);
				} else {
					iv_sales.setImageResource(R.mipmap.selected_up);
					getHttpData("sales", "asc", null);
				}
				// Flipped after the request so the flag matches the order just requested, which
				// onPullUpToRefresh relies on.
				salesAscending = !salesAscending;
			} else {
				iv_sales.setImageResource(R.mipmap.selected_down);
				getHttpData("sales", "desc", null);
			}
			// Assigned after the branch, because the branch needs the previous tab to tell a
			// repeat click from a switch.
			type = TYPE_SALES;
			break;
		case R.id.btn_new:
			getHttpData("add_time", null, null);
			type = TYPE_NEW;
			break;
		case R.id.ll_price:
			// Same toggle as the sales tab, but the direction goes in the price argument and sales
			// stays null.
			if (type == TYPE_PRICE) {
				if (priceAscending) {
					iv_price.setImageResource(R.mipmap.selected_down);
					getHttpData("price", null, "desc");
				} else {
					iv_price.setImageResource(R.mipmap.selected_up);
					getHttpData("price", null, "asc");
				}
				priceAscending = !priceAscending;
			} else {
				iv_price.setImageResource(R.mipmap.selected_down);
				getHttpData("price", null, "desc");
			}
			type = TYPE_PRICE;
			break;
		case R.id.ib_back:
			finish();
			pageSwitch();
			break;
		case R.id.ib_search:
			toSearch();
			break;
		default:
			break;
		}
	}

	private void toSearch() {
		// Disabled so further taps are ignored while SearchActivity opens; onResume makes it
		// clickable again.
		ib_search.setClickable(false);
		Intent intent = new Intent(this, SearchActivity.class);
		startActivity(intent);
		pageSwitch();
	}

	/**
	 * Only the three tab ids change anything here; back and search clicks fall through with no
	 * effect.
	 */
	private void checkTab(int id) {
		switch (id) {
		case R.id.ll_sales:
			clearState();
			tv_sales.setTextColor(getResources().getColor(R.color.red_pressed));
			// The sales tab keeps salesAscending for the toggle in onClick and forgets the price
			// direction.
			priceAscending = false;
			break;
		case R.id.btn_new:
			clearState();
			btn_new.setTextColor(getResources().getColor(R.color.red_pressed));
			priceAscending = false;
			salesAscending = false;
			break;
		case R.id.ll_price:
			clearState();
			tv_price.setTextColor(getResources().getColor(R.color.red_pressed));
			salesAscending = false;
			break;
		}
	}

	/**
	 * Returns all three tabs to the unselected colour and both arrows to the default icon; callers
	 * then highlight the chosen tab.
	 */
	private void clearState() {
		tv_sales.setTextColor(getResources().getColor(R.color.text_black2));
		iv_sales.setImageResource(R.mipmap.defalut_down);
		btn_new.setTextColor(getResources().getColor(R.color.text_black2));
		tv_price.setTextColor(getResources().getColor(R.color.text_black2));
		iv_price.setImageResource(R.mipmap.defalut_down);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Guards against a position beyond the current list and against null entries.
		if (purchaseList != null && purchaseList.size() > position && purchaseList.get(position) != null) {
			String actionUrl = purchaseList.get(position).url;
			if (!TextUtils.isEmpty(actionUrl)) {
				goWebActivity(actionUrl);
			}
		}

	}

	/**
	 * 跳转到网页界面
	 */
	public void goWebActivity(String url) {
		Intent intent = new Intent(this, WebActivity.class);
		intent.putExtra("actionurl", url);
		intent.putExtra("whichpage", 1);
		startActivity(intent);
		pageSwitch();
	}

	/**
	 * Sets the commission of the first item whose goods_id equals goodId and refreshes the grid.
	 * Every item checked must have a non-null goods_id. Nothing changes when no item matches.
	 */
	private void refreshCommission(String goodId, String commission) {
		if (purchaseList != null) {
			for (PurchaseDetailEntity purchaseDetailEntity : purchaseList) {
				if (purchaseDetailEntity.goods_id.equals(goodId)) {
					purchaseDetailEntity.yongjin = commission;
					purchaseListGridViewAdapter.notifyDataSetChanged();
					break;
				}
			}
		}
	}

	/**
	 * 注册广播
	 */
	private void registerPurchaseListReceiver() {
		purchaseListReceiver = new PurchaseListReceiver();
		IntentFilter intentFilter = new IntentFilter();
		// Only broadcasts carrying exactly this action string reach the receiver.
		intentFilter.addAction("android.intent.action.PurchaseListReceiver");
		registerReceiver(purchaseListReceiver, intentFilter);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Undoes the setClickable(false) in toSearch once this screen is back in front.
		ib_search.setClickable(true);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Stored so that later getIntent calls see the new extras.
		setIntent(intent);
		mIntent = getIntent();
		// Resets to the sales tab, descending, whichever tab was active before.
		type = TYPE_SALES;
		checkTab(R.id.ll_sales);
		salesAscending = false;
		iv_sales.setImageResource(R.mipmap.selected_down);
		tv_sales.setTextColor(getResources().getColor(R.color.red_pressed));
		String keyStr = mIntent.getStringExtra("key_word");
		// Only a non-empty key word triggers a reload; otherwise the old list and keyWord stay.
		// cateId keeps the value read from the first intent.
		if (!TextUtils.isEmpty(keyStr)) {
			keyWord = keyStr;
			getHttpData("sales", "desc", null);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (purchaseListReceiver != null) {
			unregisterReceiver(purchaseListReceiver);
		}
	}

	/**
	 * 分销列表广播：登录后刷新列表，佣金变化时更新对应商品
	 */
	public class PurchaseListReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// One broadcast can carry both the login flag and a commission pair, and each part is
			// handled on its own, so both may run.
			boolean isLogined = intent.getBooleanExtra("purchaseInfoReceiver", false);
			String goodId = intent.getStringExtra("purchase_info_goodid");
			String commission = intent.getStringExtra("purchase_info_commission");
			if (isLogined) {
				// The reload is by sales descending, so the tabs and paging say so too.
				type = TYPE_SALES;
				checkTab(R.id.ll_sales);
				salesAscending = false;
				iv_sales.setImageResource(R.mipmap.selected_down);
				getHttpData("sales", "desc", null);
			}
			// Both the id and the commission must be non-empty before any item is touched.
			if (!TextUtils.isEmpty(goodId) && !TextUtils.isEmpty(commission)) {
				refreshCommission(goodId, commission);
			}
		}
	}
}
