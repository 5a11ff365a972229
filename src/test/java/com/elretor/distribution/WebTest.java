/*
 * Exercises WebActivity by playing the WebView itself. open builds the activity with an actionurl
 * extra, and view takes the MyWebView out of its pull-to-refresh wrapper. page fetches a URL from
 * the test server with Jsoup and feeds the view's clients the start, title and finish callbacks,
 * then pushes the URL onto the shadow history. tap calls shouldOverrideUrlLoading directly, true
 * meaning the app handles the link itself. parsed waits for the common pool to drain, and login
 * fills the login form and replays the WebView post; ShareTest reuses open, view, page and parsed.
 */
package com.elretor.distribution;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.elretor.distribution.im.ui.activity.ContactsActivity;
import com.elretor.distribution.ui.activity.MainActivity;
import com.elretor.distribution.ui.activity.PurchaseListActivity;
import com.elretor.distribution.ui.activity.SearchActivity;
import com.elretor.distribution.ui.activity.WebActivity;
import com.elretor.distribution.utils.ThreadPoolTool;
import com.elretor.distribution.widget.MyWebView;
import com.elretor.distribution.widget.refresh.PullToRefreshWebView;
import com.elretor.distribution.wxapi.WXEntryActivity;
import com.tencent.connect.share.QQShare;
import com.umeng.message.PushAgent;
import com.umeng.message.entity.UMessage;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.time.Duration;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.ThreadPoolExecutor;

/** The web container. The test plays the WebView: it calls the view's clients with the server's pages. */
@RunWith(RobolectricTestRunner.class)
public class WebTest {

	static final String CATE = "http://mall.example/mallapp/index/category?cate_id=101";
	/**
	 * A goods page with cservice=1 and share=1; goodsPage expects both the share and contacts
	 * buttons on it, and a share target of this address with mallapp turned into mallapptwo.
	 */
	static final String GOODS = "http://mall.example/mallapp/goodslist/index?id=1&goods_id=1001&cservice=1&share=1";

	@Before
	public void setUp() {
		TestSupport.server();
	}

	static WebActivity open(String url) {
		WebActivity a = Robolectric.buildActivity(WebActivity.class, new Intent().putExtra("actionurl", url)).setup().get();
		// Idles 100 ms of looper time so work posted during setup has run before the test reads
		// the view.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		return a;
	}

	static MyWebView view(Activity a) {
		return ((PullToRefreshWebView) a.findViewById(R.id.webview)).getRefreshableView();
	}

	/** The WebView shows url: started, titled, finished, in the history; returns the page. */
	static Document page(WebView v, String url) throws Exception {
		// ignoreHttpErrors lets error pages parse too, so a missing page still gives a document
		// and a title.
		Document d = Jsoup.connect(url).ignoreHttpErrors(true).get();
		ShadowWebView s = shadowOf(v);
		// The order follows a real load: start, title, finish, then the history entry that the
		// back handling reads through copyBackForwardList; the favicon is passed as null.
		s.getWebViewClient().onPageStarted(v, url, null);
		s.getWebChromeClient().onReceivedTitle(v, d.title());
		s.getWebViewClient().onPageFinished(v, url);
		s.pushEntryToHistory(url);
		return d;
	}

	/** A tap on a link: true when the app keeps the WebView from loading it. */
	static boolean tap(WebView v, String url) {
		return shadowOf(v).getWebViewClient().shouldOverrideUrlLoading(v, url);
	}

	/** Waits for the page parsing (ParseHtmlHelper) to end. */
	static void parsed() {
		ThreadPoolExecutor pool = (ThreadPoolExecutor) ThreadPoolTool.commonTheadPool;
		// getTaskCount counts queued and running tasks, so the wait ends once every task submitted
		// so far has completed; a task submitted after the check is not waited for.
		TestSupport.waitFor(() -> pool.getCompletedTaskCount() == pool.getTaskCount());
	}

	/** Logs the seed user in on the login screen and plays the WebView's session step. */
	static void login(Activity l) throws Exception {
		((EditText) l.findViewById(R.id.et_phone)).setText("13800138000");
		((EditText) l.findViewById(R.id.et_pwd)).setText("abc123");
		l.findViewById(R.id.btn_login).performClick();
		// playWebLogin waits for the posted login, replays it to the server, expects a 302 and
		// passes its Location to the WebView client; the wait that follows covers the login screen
		// closing.
		TestSupport.playWebLogin();
		TestSupport.waitFor(l::isFinishing);
	}

	@Test
	public void goodsPage() throws Exception {
		WebActivity a = open(GOODS);
		MyWebView v = view(a);
		// The activity loads actionurl itself; page only replays callbacks and loads nothing.
		assertEquals(GOODS, shadowOf(v).getLastLoadedUrl());
		page(v, GOODS);
		assertEquals("纯棉圆领T恤", ((TextView) a.findViewById(R.id.tv_title)).getText().toString());
		assertEquals(View.VISIBLE, a.findViewById(R.id.ib_right).getVisibility());
		assertEquals(View.VISIBLE, a.findViewById(R.id.ib_contacts).getVisibility());
		// On a goods page the search button stays hidden while share and contacts show.
		assertEquals(View.GONE, a.findViewById(R.id.ib_search).getVisibility());
		// Parsing must end before the share, so the dialog carries the page's goods fields rather
		// than the defaults seen in shareRules.
		parsed();
		a.findViewById(R.id.ib_right).performClick();
		ShareTest.item(3);
		assertEquals("纯棉圆领T恤", QQShare.getLastParams().getString("title"));
		assertEquals("优选男装：纯棉圆领T恤", QQShare.getLastParams().getString("summary"));
		assertEquals("http://img.mall.example/goods/1001.png", QQShare.getLastParams().getString("imageUrl"));
		assertEquals(GOODS.replace("mallapp", "mallapptwo"), QQShare.getLastParams().getString("targetUrl"));
		// contacts: logged out, the login screen comes first
		a.findViewById(R.id.ib_contacts).performClick();
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(WXEntryActivity.class.getName(), i.getComponent().getClassName());
		// Logged out, contacts starts WXEntryActivity with whichpage 4 rather than
		// ContactsActivity.
		assertEquals(4, i.getIntExtra("whichpage", 0));
	}

	@Test
	public void loginLinkReloadsAfterLogin() throws Exception {
		WebActivity a = open(CATE);
		MyWebView v = view(a);
		page(v, CATE);
		String cart = "http://shop.example/mallapp/cart";
		// The cart link is not overridden, so the WebView would load it itself.
		assertFalse(tap(v, cart));
		// The cart page served while logged out carries a link whose href contains action=login;
		// tapping it is overridden and starts the login screen for a result, request code 31.
		String link = page(v, cart).select("a[href*=action=login]").attr("href");
		assertTrue(tap(v, link));
		ShadowActivity.IntentForResult r = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(31, r.requestCode);
		WXEntryActivity l = Robolectric.buildActivity(WXEntryActivity.class, r.intent).setup().get();
		login(l);
		// Delivering the login result reloads the page that asked for login, the cart, not CATE.
		shadowOf(a).receiveResult(r.intent, shadowOf(l).getResultCode(), shadowOf(l).getResultIntent());
		assertEquals(cart, shadowOf(v).getLastLoadedUrl());
		// the same result again at once reloads nothing; half a second on, it counts again
		page(v, CATE);
		shadowOf(a).receiveResult(r.intent, shadowOf(l).getResultCode(), shadowOf(l).getResultIntent());
		assertEquals(cart, shadowOf(v).getLastLoadedUrl());
		ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
		shadowOf(a).receiveResult(r.intent, shadowOf(l).getResultCode(), shadowOf(l).getResultIntent());
		// The reload after the pause takes the current page, which the page(v, CATE) call above
		// made CATE.
		assertEquals(CATE, shadowOf(v).getLastLoadedUrl());
		// logged in, contacts opens the staff of the page's store
		assertFalse(tap(v, GOODS));
		page(v, GOODS);
		a.findViewById(R.id.ib_contacts).performClick();
		Activity c = TestSupport.next(a);
		assertTrue(c instanceof ContactsActivity);
		// Now logged in, contacts builds ContactsActivity directly, and store_id travels as the
		// string "1".
		assertEquals("1", c.getIntent().getStringExtra("store_id"));
	}

	@Test
	public void urlRules() throws Exception {
		WebActivity a = open(CATE);
		MyWebView v = view(a);
		page(v, CATE);
		// purchase list: native, not loaded
		assertTrue(tap(v, "http://mall.example/mallapp/storeapp/search?cate_id=101"));
		assertEquals(PurchaseListActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		// paid: my tab's orders
		assertFalse(tap(v, "http://mall.example/mallapp/individual/orderall?sellid=1001"));
		Intent m = shadowOf(a).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), m.getComponent().getClassName());
		assertEquals(3, m.getIntExtra("whichpage", 0));
		assertEquals(2, m.getIntExtra("detail_page", 0));
		// a store's search page: search button
		String search = "http://mall.example/mallapp/storeapp/search?sid=1";
		// The store search page is loaded by the WebView, and once shown it makes ib_search open
		// SearchActivity with whichpage 4.
		assertFalse(tap(v, search));
		page(v, search);
		a.findViewById(R.id.ib_search).performClick();
		Intent s = shadowOf(a).getNextStartedActivity();
		assertEquals(SearchActivity.class.getName(), s.getComponent().getClassName());
		assertEquals(4, s.getIntExtra("whichpage", 0));
		// goods management: search box
		page(v, "http://mall.example/mallapp/goodsmanage");
		EditText et = a.findViewById(R.id.et_search);
		assertTrue(et.isShown());
		// An empty keyword only shows a toast; "T恤" is then percent-encoded as UTF-8 into the
		// store search address.
		et.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		assertEquals("请输入关键字", ShadowToast.getTextOfLatestToast());
		et.setText("T恤");
		et.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		assertEquals("http://mall.example/mallapp/store/search?keyword=T%E6%81%A4", shadowOf(v).getLastLoadedUrl());
		// load error: error page, refresh reloads
		shadowOf(v).getWebViewClient().onReceivedError(v, -2, "net", search);
		a.findViewById(R.id.btn_refresh).performClick();
		assertEquals(1, shadowOf(v).getReloadInvocations());
		// finish=1 closes
		tap(v, "http://mall.example/mallapp/setstore?finish=1");
		assertEquals("修改成功!", ShadowToast.getTextOfLatestToast());
		assertTrue(a.isFinishing());
	}

	@Test
	public void backRules() throws Exception {
		WebActivity a = open(CATE);
		MyWebView v = view(a);
		page(v, CATE);
		page(v, GOODS);
		a.findViewById(R.id.ib_back).performClick();
		// With two history entries, ib_back calls goBack once and keeps the screen; the back key
		// after it finishes the activity.
		assertEquals(1, shadowOf(v).getGoBackInvocations());
		assertFalse(a.isFinishing());
		a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(a.isFinishing());
		// a list page of the my tab closes the screen
		a = open(CATE);
		v = view(a);
		page(v, CATE);
		page(v, "http://mall.example/mallapp/address/addresslist");
		a.findViewById(R.id.ib_back).performClick();
		assertTrue(a.isFinishing());
		// From addresslist the screen closes without any goBack call.
		assertEquals(0, shadowOf(v).getGoBackInvocations());
		// pay complete: my tab's orders
		a = open(CATE);
		v = view(a);
		page(v, CATE);
		page(v, "http://mall.example/mallapp/cashier/paywc?order_id=1");
		a.findViewById(R.id.ib_back).performClick();
		Intent m = shadowOf(a).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), m.getComponent().getClassName());
		// Back from paywc starts MainActivity with detail_page 2, as the paid orders link does.
		assertEquals(2, m.getIntExtra("detail_page", 0));
		// union goods saved: back skips the add_title form
		a = open(CATE);
		v = view(a);
		page(v, CATE);
		String lists = "http://mall.example/mallapp/union/lists?id=1";
		page(v, lists);
		page(v, "http://mall.example/mallapp/union/add_title?id=1");
		page(v, "http://mall.example/mallapp/union/sava_goods?id=1");
		a.findViewById(R.id.ib_back).performClick();
		// After lists, add_title and sava_goods, a single back lands on lists, passing over
		// add_title.
		assertEquals(lists, v.copyBackForwardList().getCurrentItem().getUrl());
	}

	@Test
	public void downloadOpensTheViewer() {
		WebActivity a = open(CATE);
		String file = "http://img.mall.example/download/distribution.apk";
		// With an APK MIME type, the app starts an ACTION_VIEW for the file URL from the
		// application context, so the application's shadow is read.
		shadowOf(view(a)).getDownloadListener().onDownloadStart(file, "", "", "application/vnd.android.package-archive", 1);
		Intent viewer = shadowOf(a.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, viewer.getAction());
		assertEquals(file, viewer.getDataString());
	}

	@Test
	@SuppressWarnings("unchecked")
	public void fileChooser() throws Exception {
		WebActivity a = open(CATE);
		MyWebView v = view(a);
		Uri[][] got = new Uri[1][];
		// A one-slot array lets the lambda store each value the page receives.
		ValueCallback<Uri[]> cb = u -> got[0] = u;
		// album
		shadowOf(v).getWebChromeClient().onShowFileChooser(v, cb, null);
		Dialog d = ShadowDialog.getLatestDialog();
		assertEquals("相册", ((TextView) d.findViewById(R.id.btn_two)).getText().toString());
		d.findViewById(R.id.btn_two).performClick();
		ShadowActivity.IntentForResult r = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_GET_CONTENT, r.intent.getAction());
		Uri picked = Uri.parse("content://media/external/images/media/7");
		shadowOf(a).receiveResult(r.intent, Activity.RESULT_OK, new Intent().setData(picked));
		// A picked content Uri comes back as a one-element array.
		assertArrayEquals(new Uri[] {picked}, got[0]);
		// camera
		shadowOf(v).getWebChromeClient().onShowFileChooser(v, cb, null);
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_one).performClick();
		r = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, r.intent.getAction());
		shadowOf(a).receiveResult(r.intent, Activity.RESULT_OK, null);
		// For the camera the result intent is null, and the page gets the EXTRA_OUTPUT Uri that
		// the app put in the capture intent.
		assertArrayEquals(new Uri[] {r.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)}, got[0]);
		// left without a picture, then the dialog's cancel: the page hears null
		shadowOf(v).getWebChromeClient().onShowFileChooser(v, cb, null);
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_two).performClick();
		r = shadowOf(a).getNextStartedActivityForResult();
		shadowOf(a).receiveResult(r.intent, Activity.RESULT_CANCELED, null);
		assertNull(got[0]);
		// got is made non-null before the cancel, so assertNull shows that the cancel button
		// delivered null.
		got[0] = new Uri[0];
		shadowOf(v).getWebChromeClient().onShowFileChooser(v, cb, null);
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_cancle).performClick();
		assertNull(got[0]);
	}

	@Test
	public void pushUrl() throws Exception {
		WebActivity a = open(CATE);
		String url = "http://mall.example/mallapp/goodslist/index?id=2&goods_id=1017&share=1";
		// A push click carrying a URL opens a confirm dialog first; only its sure button loads the
		// URL.
		PushAgent.getInstance(a).getNotificationClickHandler().openUrl(a, new UMessage(url));
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(TestSupport.texts(d.getWindow().getDecorView()).contains("确定打开推送消息"));
		d.findViewById(R.id.btn_sure).performClick();
		assertEquals(url, shadowOf(view(a)).getLastLoadedUrl());
	}
}
