/*
 * Tests the IM features and the push-notification click. The IM part checks that saved login
 * preferences lead to an IM connection, that the unread count drives the dot on the message
 * button, the customer-service contact list of a store, the user info lookup and cache, profile
 * fetch and the phone-and-password IM login. The push part calls the notification click handler
 * directly and checks where the URL ends up in three cases: no live screen, an ordinary screen on
 * top, or a WebActivity on top. Asynchronous results are awaited with TestSupport.waitFor rather
 * than assumed done after the call returns.
 */
package com.elretor.distribution;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.elretor.distribution.im.RongCloudEvent;
import com.elretor.distribution.im.RongIMApi;
import com.elretor.distribution.im.RongIMContext;
import com.elretor.distribution.im.RongIMHelper;
import com.elretor.distribution.im.model.User;
import com.elretor.distribution.im.ui.activity.ContactsActivity;
import com.elretor.distribution.ui.activity.MainActivity;
import com.elretor.distribution.ui.activity.WebActivity;
import com.elretor.distribution.utils.SharedPeferencesUtils;
import com.elretor.distribution.widget.refresh.PullToRefreshWebView;
import com.elretor.distribution.wxapi.WXEntryActivity;
import com.sea_monster.network.AbstractHttpRequest;
import com.sea_monster.network.ApiCallback;
import com.umeng.message.PushAgent;
import com.umeng.message.entity.UMessage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;

/** IM and the push click. */
@RunWith(RobolectricTestRunner.class)
public class MessagesTest {

	/**
	 * Application context, set in setUp and shared by the helpers and tests.
	 */
	private Context app;

	@Before
	public void setUp() {
		TestSupport.server();
		app = RuntimeEnvironment.getApplication();
		// Logs out first, so each test starts with no IM user connected.
		RongIM.getInstance().logout();
	}

	/**
	 * Writes the three preferences that make the next MainActivity count as logged in and connect
	 * to IM as user 1001 with this token.
	 */
	private void logIn() {
		SharedPeferencesUtils.saveBoolean(app, "isLogined", true);
		SharedPeferencesUtils.saveString(app, "userid", "1001");
		SharedPeferencesUtils.saveString(app, "im_token", "rongtoken-1001");
	}

	@Test
	public void connectUnreadDotAndMessageButton() {
		// Built before logIn, so this screen is logged out.
		MainActivity out = Robolectric.buildActivity(MainActivity.class).setup().get();
		out.findViewById(R.id.ib_message).performClick();
		Intent login = shadowOf(out).getNextStartedActivity();
		assertEquals(WXEntryActivity.class.getName(), login.getComponent().getClassName());
		// The message button asks for login with whichpage 5.
		assertEquals(5, login.getIntExtra("whichpage", 0));
		// Finished so the logged-out screen does not stay on top of the logged-in one built next.
		out.finish();

		logIn();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The IM connection is made asynchronously after setup, so the test waits until the
		// current user id is 1001.
		TestSupport.waitFor(() -> "1001".equals(RongIM.getInstance().getCurrentUserId()));
		View dot = main.findViewById(R.id.iv_prompt);
		// Any count above zero must show the dot.
		RongIM.getInstance().deliverUnreadCount(2);
		ShadowLooper.idleMainLooper();
		assertEquals(View.VISIBLE, dot.getVisibility());
		RongIM.getInstance().deliverUnreadCount(0);
		ShadowLooper.idleMainLooper();
		// A count of 0 hides the dot as INVISIBLE, not GONE.
		assertEquals(View.INVISIBLE, dot.getVisibility());
		main.findViewById(R.id.ib_message).performClick();
		// Logged in, the message button opens the conversation list instead of the login screen.
		assertEquals("conversationlist", RongIM.getInstance().getLastStarted());
	}

	/**
	 * Builds a ContactsActivity for the given store id passed as "store_id".
	 */
	private static ContactsActivity contacts(String storeId) {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), ContactsActivity.class).putExtra("store_id", storeId);
		return Robolectric.buildActivity(ContactsActivity.class, i).setup().get();
	}

	/**
	 * Reads the status text that ContactsActivity shows instead of, or above, the list.
	 */
	private static String prompt(Activity a) {
		return ((TextView) a.findViewById(R.id.tv_prompt)).getText().toString();
	}

	@Test
	public void contactsAndUserInfo() {
		ContactsActivity c = contacts("1");
		ListView lv = (ListView) c.findViewById(R.id.lv_contacts);
		// The list is filled after an asynchronous request; the idle then lays out its rows so
		// their texts can be read.
		TestSupport.waitFor(() -> lv.getAdapter().getCount() == 2);
		ShadowLooper.idleMainLooper();
		assertTrue(TestSupport.texts(lv).containsAll(List.of("客服小美", "客服阿杰")));
		// Clicking position 1 opens a private conversation with the second agent; the recorded
		// string is type, user id and name joined by colons.
		lv.performItemClick(lv.getChildAt(1), 1, 1);
		assertEquals("private:kf9002:客服阿杰", RongIM.getInstance().getLastStarted());
		ContactsActivity none = contacts("2");
		// Store 2 has no agents, so the prompt text changes instead of the list filling.
		TestSupport.waitFor(() -> prompt(none).equals("暂无客服"));

		// the user info provider: unknown -> Userinfo endpoint -> RongIM cache and the local store
		assertNull(RongIMContext.getInstance().getUserInfosById("kf9001"));
		// The first lookup of an unknown id returns nothing useful here; it only starts the fetch,
		// so its result is ignored.
		RongCloudEvent.getInstance().getUserInfo("kf9001");
		// Once fetched, the user is kept in RongIMContext, RongIM's cache and returned by later
		// getUserInfo calls.
		TestSupport.waitFor(() -> RongIMContext.getInstance().getUserInfosById("kf9001") != null);
		assertEquals("客服小美", RongIM.getInstance().getUserInfoCache("kf9001").getName());
		assertEquals("客服小美", RongCloudEvent.getInstance().getUserInfo("kf9001").getName());

		// profile fetch through RongIMApi
		final List<User> got = new ArrayList<User>();
		// The callback may run off the test thread, so results are collected in a list and
		// awaited; any failure fails the test.
		new RongIMApi(app).getUserInfoByUserId("1001", new ApiCallback<User>() {
			public void onComplete(AbstractHttpRequest<User> request, User user) { got.add(user); }
			public void onFailure(AbstractHttpRequest<User> request, Exception e) { fail(e.toString()); }
		});
		TestSupport.waitFor(() -> !got.isEmpty());
		assertEquals("演示用户", got.get(0).getUsername());

		// email token login with no saved token: only the reply's token connects
		final List<String> connected = new ArrayList<String>();
		// Listener outcomes are recorded as strings so the final list shows exactly which
		// callbacks ran; onError records nothing.
		RongIMHelper.loginRongIM("13800138000", "abc123", new RongIMHelper.RongIMConnectListener() {
			public void onSuccess(String userid) { connected.add(userid); }
			public void onTokenIncorrect() { connected.add("incorrect"); }
			public void onError(RongIMClient.ErrorCode errorCode) { }
		});
		TestSupport.waitFor(() -> connected.contains("1001"));
		// Exactly one success and no "incorrect" entry.
		assertEquals(List.of("1001"), connected);
		// The token from the login reply is what is kept afterwards.
		assertEquals("rongtoken-1001", RongIMHelper.getRongimToken());

		// Removes every network and the active one, so the device looks offline.
		ShadowConnectivityManager cm = shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE));
		cm.clearAllNetworks();
		cm.setActiveNetworkInfo(null);
		// Read right after setup with no wait, so the offline failure prompt is shown at once
		// rather than after a request.
		assertEquals("客服列表获取失败", prompt(contacts("1")));
	}

	/**
	 * Calls the push click handler's openUrl as a notification tap would, with a message carrying
	 * the URL.
	 */
	private static void push(String url) {
		Context app = RuntimeEnvironment.getApplication();
		PushAgent.getInstance(app).getNotificationClickHandler().openUrl(app, new UMessage(url));
	}

	/**
	 * Checks the latest dialog is showing with the expected confirm text, then presses its sure
	 * button.
	 */
	private static void sure() {
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d.isShowing());
		assertEquals("确定打开推送消息", ((TextView) d.findViewById(R.id.tv_content)).getText().toString());
		d.findViewById(R.id.btn_sure).performClick();
	}

	@Test
	public void pushClick() {
		AppManager m = AppManager.getInstance();
		// AppManager's list of live activities is emptied one by one until it reports no current
		// one.
		while (m.getCurrentActivity() != null) {
			m.removeActivity(m.getCurrentActivity()); // a cold start: no screen lives
		}
		String url = "http://mall.example/mallapp/goodslist/index?id=1&goods_id=1001";
		push(url);
		// With no live screen, the click starts an activity from the application; building
		// MainActivity from that intent makes it forward the URL to WebActivity as "actionurl".
		Intent start = shadowOf((Application) app).getNextStartedActivity();
		MainActivity main = Robolectric.buildActivity(MainActivity.class, start).setup().get();
		Intent web = shadowOf(main).getNextStartedActivity();
		assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
		assertEquals(url, web.getStringExtra("actionurl"));

		// in another screen: confirm, then a web page opens
		String other = "http://mall.example/mallapp/index/category?cate_id=2";
		push(other);
		// With a screen alive, the click first asks for confirmation; only after sure is the web
		// page started.
		sure();
		web = shadowOf((Application) app).getNextStartedActivity();
		assertEquals(other, web.getStringExtra("actionurl"));
		WebActivity page = Robolectric.buildActivity(WebActivity.class, web).setup().get();

		// in a web page: confirm, then it loads there
		push(url);
		// With a WebActivity on top, the confirmed URL loads in its own web view instead of
		// starting another screen.
		sure();
		WebView wv = ((PullToRefreshWebView) page.findViewById(R.id.webview)).getRefreshableView();
		assertEquals(url, shadowOf(wv).getLastLoadedUrl());
	}
}
