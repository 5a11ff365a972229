/*
 * Exercises the purchase side under Robolectric: the category tab in MainActivity and
 * PurchaseActivity, the search screen with its saved history, and PurchaseListActivity's goods
 * grid. Saved category lists go with a version number in the preference old_version_purchase. The
 * version tests set that preference before or between starts to decide whether an answer replaces
 * the saved list. Each test calls TestSupport.server() first, waits for the answers, and then
 * checks what the views show and which intents are started. The goods-list tests drive sorting,
 * paging by pull-up, broadcasts and image loading through the grid and its adapter.
 */
package com.elretor.distribution;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.elretor.distribution.engine.PurchaseComparator;
import com.elretor.distribution.engine.PurchaseEngine;
import com.elretor.distribution.entities.LevenEntity;
import com.elretor.distribution.entities.PurchaseDetailEntity;
import com.elretor.distribution.entities.PurchaseShopEntity;
import com.elretor.distribution.ui.activity.MainActivity;
import com.elretor.distribution.ui.activity.PurchaseActivity;
import com.elretor.distribution.ui.activity.PurchaseListActivity;
import com.elretor.distribution.ui.activity.SearchActivity;
import com.elretor.distribution.ui.activity.WebActivity;
import com.elretor.distribution.ui.adapter.PurchaseListGridViewAdapter;
import com.elretor.distribution.utils.SharedPeferencesUtils;
import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

/** Categories, search and the goods list. */
@RunWith(RobolectricTestRunner.class)
public class PurchaseTest {

	/**
	 * Application context, set before each test; preferences, intents, broadcasts and the
	 * connectivity shadow all go through it.
	 */
	private Context app;

	@Before
	public void setUp() {
		TestSupport.server();
		app = RuntimeEnvironment.getApplication();
	}

	/**
	 * getChildAt counts only visible children, so the adapter position is shifted by the first
	 * visible one; for example, with first visible 0, position 1 clicks child 1. The position also
	 * serves as the row id.
	 */
	private static void click(AdapterView<?> list, int position) {
		list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position, position);
	}

	/**
	 * Asserts that the target is PurchaseListActivity before reading cate_id, so an intent for
	 * another screen fails here instead of yielding null.
	 */
	private static String cateId(Intent intent) {
		assertEquals(PurchaseListActivity.class.getName(), intent.getComponent().getClassName());
		return intent.getStringExtra("cate_id");
	}

	/**
	 * Clearing the networks and setting the active network info to null leaves connectivity checks
	 * with no network, so later starts must use saved data or fail.
	 */
	private void networkOff() {
		ShadowConnectivityManager cm = shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE));
		cm.clearAllNetworks();
		cm.setActiveNetworkInfo(null);
	}

	@Test
	public void categoriesInTabThenFromDatabase() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.rb_purchase).performClick();
		// Runs the work posted by the tab switch before the views are inspected.
		ShadowLooper.idleMainLooper();
		assertEquals(View.GONE, main.findViewById(R.id.ib_back).getVisibility());
		ListView lv = (ListView) main.findViewById(R.id.lv_main_class);
		AdapterView<?> gv = (AdapterView<?>) main.findViewById(R.id.gv_second_class);
		// Waits for the three first-level categories of the answer; the texts below are read only
		// after the looper has laid them out.
		TestSupport.waitFor(() -> lv.getAdapter().getCount() == 3);
		ShadowLooper.idleMainLooper();
		List<String> texts = TestSupport.texts(main.findViewById(R.id.fl_content));
		// sorted by sort_order, highest first; the first category's second level is shown
		assertTrue(texts.toString(), texts.containsAll(List.of("服饰鞋包", "食品饮料", "家居日用", "进入服饰鞋包频道", "女装", "男装", "鞋靴")));
		assertTrue(texts.indexOf("服饰鞋包") < texts.indexOf("食品饮料") && texts.indexOf("女装") < texts.indexOf("男装"));
		// Selecting the second first-level category must swap the header and the second-level
		// grid; the started intents carry 203 for its first child and 2 for the category itself.
		click(lv, 1);
		ShadowLooper.idleMainLooper();
		assertEquals("进入食品饮料频道", ((TextView) main.findViewById(R.id.tv_first)).getText().toString());
		assertEquals("新鲜水果", ((TextView) gv.getChildAt(0).findViewById(R.id.tv_second_class)).getText().toString());
		click(gv, 0);
		assertEquals("203", cateId(shadowOf(main).getNextStartedActivity()));
		main.findViewById(R.id.rl_first).performClick();
		assertEquals("2", cateId(shadowOf(main).getNextStartedActivity()));
		main.findViewById(R.id.ll_search_box).performClick();
		assertEquals(SearchActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		// The answer's version, 3, is stored once the list arrives; the later tests compare
		// against this value.
		assertEquals(3, SharedPeferencesUtils.getInt(app, "old_version_purchase", 0));

		// a second start (PurchaseActivity) shows the saved categories before any answer
		networkOff();
		// With the network off, the categories below can only come from what the first start
		// saved.
		ActivityController<PurchaseActivity> pc = Robolectric.buildActivity(PurchaseActivity.class).setup();
		PurchaseActivity pa = pc.get();
		ShadowLooper.idleMainLooper();
		List<String> again = TestSupport.texts(pa.findViewById(R.id.fl_content));
		assertTrue(again.toString(), again.containsAll(List.of("服饰鞋包", "家居日用", "女装", "鞋靴", "进入服饰鞋包频道")));
		assertEquals(View.VISIBLE, pa.findViewById(R.id.ib_back).getVisibility());
		pa.findViewById(R.id.ib_back).performClick();
		assertTrue(pa.isFinishing());
		// recreated (a rotation): the restored fragment is the only one
		pc.recreate();
		assertEquals(1, ((ViewGroup) pc.get().findViewById(R.id.fl_content)).getChildCount());
	}

	@Test
	public void newerListWithFewerCategoriesMovesTheSelection() {
		// Saved version 5 is above the answer's 3; the wait below ends once the preference reads
		// 3.
		SharedPeferencesUtils.saveInt(app, "old_version_purchase", 5);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.rb_purchase).performClick();
		TestSupport.waitFor(() -> SharedPeferencesUtils.getInt(app, "old_version_purchase", 0) == 3); // older: nothing shown
		// Gson's fromJson reads these single-quoted names and values leniently.
		String four = "[{'cate_id':'1','parent_id':'0','sort_order':'9','cate_name':'一'},{'cate_id':'2','parent_id':'0','sort_order':'8','cate_name':'二'},"
				+ "{'cate_id':'3','parent_id':'0','sort_order':'7','cate_name':'三'},{'cate_id':'4','parent_id':'0','sort_order':'6','cate_name':'四'}]";
		// Four first-level categories are stored directly, and version 1 then makes the next
		// answer, version 3, count as newer.
		new PurchaseEngine(app).saveMainListToDB(Arrays.asList(new Gson().fromJson(four, LevenEntity[].class)));
		SharedPeferencesUtils.saveInt(app, "old_version_purchase", 1);
		main.findViewById(R.id.rb_home).performClick();
		main.findViewById(R.id.rb_purchase).performClick(); // the four saved ones, and a new request
		ListView lv = (ListView) main.findViewById(R.id.lv_main_class);
		assertEquals(4, lv.getAdapter().getCount());
		// Picks the fourth category, which the three-category answer no longer has; the checks
		// after the wait require the view to fall back to the first category and its first child.
		lv.performItemClick(null, 3, 3); // before the answer: three categories, version 3
		TestSupport.waitFor(() -> SharedPeferencesUtils.getInt(app, "old_version_purchase", 0) == 3);
		assertEquals("进入服饰鞋包频道", ((TextView) main.findViewById(R.id.tv_first)).getText().toString());
		assertEquals("女装", firstCell(main, R.id.gv_second_class, R.id.tv_second_class));
	}

	@Test
	public void sortTiesAndParceledResults() {
		// Two equal entries must compare as 0 rather than ordering one before the other.
		LevenEntity[] same = new Gson().fromJson("[{'cate_id':'7','sort_order':'2'},{'cate_id':'7','sort_order':'2'}]", LevenEntity[].class);
		assertEquals(0, new PurchaseComparator().compare(same[0], same[1]));
		PurchaseShopEntity found = new Gson().fromJson("{'keyword':'优选','memberid':'1001','searched_goods':[{'goods_id':'1045'}]}", PurchaseShopEntity.class);
		// A round trip through a Parcel via CREATOR must keep both a top-level field and a field
		// of the nested goods list.
		PurchaseShopEntity back = TestSupport.parcel(found, PurchaseShopEntity.CREATOR);
		assertEquals("1001", back.memberid);
		assertEquals("1045", back.searched_goods.get(0).goods_id);
	}

	@Test
	public void sameOrOlderVersionKeepsTheCache() {
		SharedPeferencesUtils.saveInt(app, "old_version_purchase", 5);
		// Saved version 5 against an answer of 3: the preference ends at 3, but the category list
		// stays empty.
		PurchaseActivity pa = Robolectric.buildActivity(PurchaseActivity.class).setup().get();
		TestSupport.waitFor(() -> SharedPeferencesUtils.getInt(app, "old_version_purchase", 0) == 3); // the answer came
		assertEquals(0, ((ListView) pa.findViewById(R.id.lv_main_class)).getAdapter().getCount());
	}

	private static SearchActivity searchScreen(Intent intent) {
		SearchActivity s = Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
		shadowOf(s).setCurrentFocus(s.findViewById(R.id.et_search)); // the window's focus, as Android keeps it
		return s;
	}

	/**
	 * Types the word and presses btn_message, the same path a user takes to search.
	 */
	private static void search(SearchActivity s, String word) {
		((EditText) s.findViewById(R.id.et_search)).setText(word);
		s.findViewById(R.id.btn_message).performClick();
	}

	private static List<String> history(Activity s) {
		// Idles the looper first, so history changes posted after a click are in the list before
		// it is read.
		ShadowLooper.idleMainLooper();
		return TestSupport.texts(s.findViewById(R.id.lv_near_search));
	}

	@Test
	public void searchAndHistory() {
		SearchActivity s = searchScreen(null);
		// Input of only spaces counts as empty: a toast, and no screen starts.
		search(s, "  ");
		assertEquals("请输入关键字", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(s).getNextStartedActivity());
		// Eleven searches against a history that shows ten. After k5 is searched again, the
		// expected order is k5, then k11 down to k6, then k4 to k2, so k1, the oldest, is dropped
		// and k5 is moved rather than repeated.
		for (int i = 1; i <= 11; i++) {
			search(s, "k" + i);
		}
		// The expected intent is the one for the last search, k11, started with
		// FLAG_ACTIVITY_CLEAR_TOP.
		Intent list = shadowOf(s).getNextStartedActivity();
		assertEquals(PurchaseListActivity.class.getName(), list.getComponent().getClassName());
		assertTrue((list.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
		assertEquals("k11", list.getStringExtra("key_word"));
		search(s, "k5");
		assertEquals(List.of("k5", "k11", "k10", "k9", "k8", "k7", "k6", "k4", "k3", "k2"), history(s));
		ListView lv = (ListView) s.findViewById(R.id.lv_near_search);
		// Row 1 is k11; its delete button removes only that entry.
		lv.getChildAt(1).findViewById(R.id.ib_delete).performClick();
		assertEquals(List.of("k5", "k10", "k9", "k8", "k7", "k6", "k4", "k3", "k2"), history(s));

		// kept across runs; from a web page (whichpage 4) a search opens the web search
		Intent web = new Intent(app, SearchActivity.class).putExtra("whichpage", 4);
		// whichpage 4 makes a search open WebActivity with the keyword in a search URL, instead of
		// opening the goods list.
		SearchActivity s2 = searchScreen(web);
		assertEquals("k5", history(s2).get(0));
		((ListView) s2.findViewById(R.id.lv_near_search)).getChildAt(2).performClick();
		Intent started = shadowOf(s2).getNextStartedActivity();
		assertEquals(WebActivity.class.getName(), started.getComponent().getClassName());
		assertEquals("http://shop.example/mallapp/storeapp/search?keyword=k9", started.getStringExtra("actionurl"));
		assertEquals("k9", history(s2).get(0));
		s2.findViewById(R.id.ll_delete_history).performClick();
		assertEquals(List.of(), history(s2));
		// A new screen also shows an empty history, so clearing reaches the saved copy and not
		// just the visible list.
		assertEquals(List.of(), history(searchScreen(null)));
	}

	private static PurchaseListActivity list(Intent intent) {
		return Robolectric.buildActivity(PurchaseListActivity.class, intent).setup().get();
	}

	private static GridView grid(Activity a) {
		return (GridView) a.findViewById(R.id.gridview);
	}

	private static String cell(Activity a, int position, int id) {
		GridView g = grid(a);
		ShadowLooper.idleMainLooper();
		// getView with no view to reuse builds a fresh row, so positions outside the visible part
		// of the grid can be read too.
		return ((TextView) g.getAdapter().getView(position, null, g).findViewById(id)).getText().toString();
	}

	private static String firstCell(Activity a, int grid, int id) {
		AdapterView<?> g = (AdapterView<?>) a.findViewById(grid);
		return ((TextView) g.getAdapter().getView(0, null, g).findViewById(id)).getText().toString();
	}

	private static String prompt(Activity a) {
		return ((TextView) a.findViewById(R.id.tv_prompt)).getText().toString();
	}

	private static void load(Activity a, String first) {
		// Waits for a non-empty grid whose first name matches, which tells a finished reload apart
		// from rows still shown from the previous order.
		TestSupport.waitFor(() -> grid(a).getCount() > 0 && first.equals(cell(a, 0, R.id.tv_name)));
	}

	private static void pullUp(Activity a) {
		GridView g = grid(a);
		// Moves to the last row first, so the drag below happens at the end of the grid.
		g.setSelection(g.getCount() - 1);
		ShadowLooper.idleMainLooper();
		View p = a.findViewById(R.id.prgv);
		long t = SystemClock.uptimeMillis();
		// Down at y 600, moves to 580, 560 and 300, then up at 300: a 300-pixel upward drag on the
		// prgv view, with event times t to t plus 3 and t plus 9 for the release.
		int[] ys = {600, 580, 560, 300};
		for (int i = 0; i < ys.length; i++) {
			p.dispatchTouchEvent(MotionEvent.obtain(t, t + i, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, 100, ys[i], 0));
		}
		p.dispatchTouchEvent(MotionEvent.obtain(t, t + 9, MotionEvent.ACTION_UP, 100, 300, 0));
	}

	@Test
	public void goodsListSortsPagesAndOpens() {
		PurchaseListActivity a = list(new Intent(app, PurchaseListActivity.class).putExtra("key_word", "优选"));
		load(a, "每日坚果"); // sales, most first
		// Pages hold 20 goods: the keyword search fills 20, then 40, then 45, and a fourth pull-up
		// only toasts that nothing is left.
		assertEquals(20, grid(a).getCount());
		assertEquals("¥89.00", cell(a, 0, R.id.tv_price));
		// Without a login, the commission cell shows a fixed text instead of an amount; the last
		// test shows the amount once logged in.
		assertEquals("登录后可见佣金", cell(a, 0, R.id.tv_commission));
		pullUp(a);
		TestSupport.waitFor(() -> grid(a).getCount() == 40);
		pullUp(a);
		TestSupport.waitFor(() -> grid(a).getCount() == 45);
		pullUp(a);
		assertEquals("下面没有啦", ShadowToast.getTextOfLatestToast());
		// Clicking ll_sales again flips the sales order; ll_price starts at highest first and
		// flips on the next click.
		a.findViewById(R.id.ll_sales).performClick();
		load(a, "记忆棉床垫"); // sales, fewest first
		a.findViewById(R.id.ll_price).performClick();
		load(a, "记忆棉床垫"); // price, highest first
		a.findViewById(R.id.ll_price).performClick();
		load(a, "海苔脆片"); // price, lowest first
		a.findViewById(R.id.btn_new).performClick();
		load(a, "卡通抱枕"); // newest first
		pullUp(a);
		TestSupport.waitFor(() -> grid(a).getCount() == 40);
		// Paging continues in the newest-first order, so row 20, the first of page 2, belongs to
		// that order.
		assertEquals("挂耳咖啡", cell(a, 20, R.id.tv_name)); // page 2 of the newest
		click(grid(a), 0);
		Intent web = shadowOf(a).getNextStartedActivity();
		assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
		assertTrue(web.getStringExtra("actionurl").contains("goods_id=1045"));

		// by category, a short page: nothing more
		PurchaseListActivity c = list(new Intent(app, PurchaseListActivity.class).putExtra("cate_id", "203"));
		load(c, "赣南脐橙");
		assertEquals(6, grid(c).getCount());
		pullUp(c);
		assertEquals("下面没有啦", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void newSearchAndLoginReloadStartOverBySales() {
		ActivityController<PurchaseListActivity> c = Robolectric.buildActivity(PurchaseListActivity.class,
				new Intent(app, PurchaseListActivity.class).putExtra("key_word", "优选")).setup();
		PurchaseListActivity a = c.get();
		load(a, "每日坚果");
		a.findViewById(R.id.ll_sales).performClick();
		load(a, "记忆棉床垫"); // sales, fewest first
		// A new intent for the same keyword must reset the order to sales, most first, although
		// sales was last flipped to fewest first.
		c.newIntent(new Intent(app, PurchaseListActivity.class).putExtra("key_word", "优选"));
		load(a, "每日坚果"); // sales, most first
		pullUp(a);
		TestSupport.waitFor(() -> grid(a).getCount() == 40);
		assertEquals("连帽卫衣", cell(a, 20, R.id.tv_name)); // page 2 in the same order
		a.findViewById(R.id.ll_price).performClick();
		load(a, "记忆棉床垫"); // price, highest first
		// purchaseInfoReceiver true asks for a reload; it resets the order from price to sales,
		// most first, and marks the sales label in red_pressed.
		app.sendBroadcast(new Intent("android.intent.action.PurchaseListReceiver").putExtra("purchaseInfoReceiver", true));
		load(a, "每日坚果"); // the login reload: sales, most first
		assertEquals(a.getResources().getColor(R.color.red_pressed), ((TextView) a.findViewById(R.id.tv_sales)).getCurrentTextColor());
		pullUp(a);
		TestSupport.waitFor(() -> grid(a).getCount() == 40);
		assertEquals("连帽卫衣", cell(a, 20, R.id.tv_name));
	}

	@Test
	public void goodsListPromptsBroadcastsAndImages() {
		// A keyword with no goods must end in the empty-result prompt rather than an empty grid
		// alone.
		PurchaseListActivity a = list(new Intent(app, PurchaseListActivity.class).putExtra("key_word", "没有这种东西"));
		TestSupport.waitFor(() -> prompt(a).equals("很抱歉！ 没有找到相关商品"));
		PurchaseListActivity b = list(new Intent(app, PurchaseListActivity.class).putExtra("cate_id", "101"));
		load(b, "纯棉圆领T恤");
		// logged in: the login broadcast reloads with the user's commission
		SharedPeferencesUtils.saveBoolean(app, "isLogined", true);
		SharedPeferencesUtils.saveString(app, "userid", "1001");
		app.sendBroadcast(new Intent("android.intent.action.PurchaseListReceiver").putExtra("purchaseInfoReceiver", true));
		TestSupport.waitFor(() -> grid(b).getCount() > 0 && cell(b, 0, R.id.tv_commission).equals("佣金¥8.85"));
		// A broadcast with a goods id and a commission updates only the matching row; goods 1004
		// is at position 1.
		app.sendBroadcast(new Intent("android.intent.action.PurchaseListReceiver")
				.putExtra("purchase_info_goodid", "1004").putExtra("purchase_info_commission", "佣金¥99.00"));
		ShadowLooper.idleMainLooper();
		assertEquals("佣金¥99.00", cell(b, 1, R.id.tv_commission));

		// while the grid scrolls, rows show the placeholder; their images load once it stops
		GridView g = grid(b);
		AbsListView.OnScrollListener scroll = shadowOf(g).getOnScrollListener();
		// A fling state before the redraw leaves row 0 with the placeholder bitmap and its image
		// URL in the tag; after SCROLL_STATE_IDLE, a different bitmap must replace it.
		scroll.onScrollStateChanged(g, AbsListView.OnScrollListener.SCROLL_STATE_FLING);
		((BaseAdapter) g.getAdapter()).notifyDataSetChanged();
		TestSupport.settle(100);
		ImageView iv = (ImageView) g.getChildAt(0).findViewById(R.id.iv);
		Bitmap placeholder = ((BitmapDrawable) iv.getDrawable()).getBitmap();
		assertEquals("http://img.mall.example/goods/1001.png", iv.getTag());
		scroll.onScrollStateChanged(g, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		TestSupport.waitFor(() -> ((BitmapDrawable) iv.getDrawable()).getBitmap() != placeholder);
		// a recycled cell for goods with no image, price or commission keeps none of the cell's last goods
		List<PurchaseDetailEntity> two = Arrays.asList(new Gson().fromJson(
				"[{'goods_name':'甲','price':'5','yongjin':'佣金¥1','default_image':'http://img.mall.example/goods/1001.png'},{'goods_name':'乙'}]", PurchaseDetailEntity[].class));
		PurchaseListGridViewAdapter adapter = new PurchaseListGridViewAdapter(two, b);
		adapter.setScrollState(true);
		// Row 0 (甲, with image, price and commission) is built first and passed back as the view
		// to reuse for row 1 (乙, with none), so getView must clear the tag and both texts.
		View recycled = adapter.getView(1, adapter.getView(0, null, g), g);
		assertNull(recycled.findViewById(R.id.iv).getTag());
		assertEquals("", ((TextView) recycled.findViewById(R.id.tv_price)).getText().toString());
		assertEquals("", ((TextView) recycled.findViewById(R.id.tv_commission)).getText().toString());

		networkOff();
		// With no network, requesting the newest order shows the failure prompt right after the
		// click, with no wait.
		b.findViewById(R.id.btn_new).performClick();
		assertEquals("很抱歉！ 请求失败！", prompt(b));
	}
}
