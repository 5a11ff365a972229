/*
 * Walks a logged-in seller's purchase through the app's web views. The goods page's buy link stays
 * in WebActivity, its cashier link starts PayActivity, and PayActivity's web view loads that same
 * URL. After the confirm link, the title bar appears with the success title, and both the back
 * button and the page's order link start the MainActivity page that isMyOrders checks. A second
 * test keeps an unpaid cashier screen open on back and reloads it once after a load error.
 */
package com.elretor.distribution;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.elretor.distribution.ui.activity.MainActivity;
import com.elretor.distribution.ui.activity.PayActivity;
import com.elretor.distribution.ui.activity.WebActivity;
import com.elretor.distribution.widget.MyWebView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Payment. A logged-in seller buys from a goods page; the cashier opens in PayActivity. */
@RunWith(RobolectricTestRunner.class)
public class PayTest {

	@Before
	public void setUp() {
		TestSupport.server();
	}

	/**
	 * Passes only for an intent to MainActivity with whichpage 3 and detail_page 2; getIntExtra's
	 * default of 0 makes an intent lacking either extra fail.
	 */
	static void isMyOrders(Intent m) {
		assertEquals(MainActivity.class.getName(), m.getComponent().getClassName());
		assertEquals(3, m.getIntExtra("whichpage", 0));
		assertEquals(2, m.getIntExtra("detail_page", 0));
	}

	@Test
	public void pay() throws Exception {
		String goods = WebTest.GOODS + "&sellid=1001";
		WebActivity a = WebTest.open(goods);
		MyWebView v = WebTest.view(a);
		String buy = WebTest.page(v, goods).select("a:contains(立即购买)").attr("href");
		// The two taps are told apart by their results: false for the buy link, and true for the
		// cashier link, which must be followed by PayActivity starting.
		assertFalse(WebTest.tap(v, buy));
		String cashier = WebTest.page(v, buy).select("a:contains(去支付)").attr("href");
		assertTrue(WebTest.tap(v, cashier));
		PayActivity p = TestSupport.next(a);
		MyWebView pv = p.findViewById(R.id.mwebview);
		assertEquals(cashier, shadowOf(pv).getLastLoadedUrl());
		String paid = WebTest.page(pv, cashier).select("a:contains(确认支付)").attr("href");
		// The title bar is hidden while the cashier page shows and must be visible once the paid
		// page has loaded.
		assertEquals(View.GONE, p.findViewById(R.id.titleLayout).getVisibility());
		assertFalse(WebTest.tap(pv, paid));
		String orders = WebTest.page(pv, paid).select("a:contains(查看订单)").attr("href");
		assertEquals(View.VISIBLE, p.findViewById(R.id.titleLayout).getVisibility());
		assertEquals("支付成功", ((TextView) p.findViewById(R.id.tv_title)).getText().toString());
		p.findViewById(R.id.ib_back).performClick();
		isMyOrders(shadowOf(p).getNextStartedActivity());
		// the order link on the paid page also goes to my tab's orders
		WebTest.tap(pv, orders);
		isMyOrders(shadowOf(p).getNextStartedActivity());
	}

	@Test
	public void backStaysBeforePaying() throws Exception {
		String cashier = "http://mall.example/mallapp/cashier/index?goods_id=1001&sellid=1001&pay_type=1";
		PayActivity p = Robolectric.buildActivity(PayActivity.class, new Intent().putExtra("actionurl", cashier)).setup().get();
		MyWebView pv = p.findViewById(R.id.mwebview);
		WebTest.page(pv, cashier);
		// onKeyDown must report the back key as handled while the activity neither finishes nor
		// starts another screen.
		assertTrue(p.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertFalse(p.isFinishing());
		assertNull(shadowOf(p).getNextStartedActivity());
		// a load error shows the error page; refresh reloads
		shadowOf(pv).getWebViewClient().onReceivedError(pv, -2, "net", cashier);
		p.findViewById(R.id.btn_refresh).performClick();
		assertEquals(1, shadowOf(pv).getReloadInvocations());
	}
}
