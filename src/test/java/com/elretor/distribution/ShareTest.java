/*
 * Drives the share dialog of a WebActivity that shows a shop page, and checks what each grid
 * position hands to its target. shop() opens the page, replays its load through WebTest.page and
 * waits for parsing. Every share after that starts with a tap on ib_right, then item(n), which
 * idles the main looper, takes the latest dialog and clicks grid child n. Positions 0 and 1 give
 * WX requests, 2 and 3 Qzone and QQ parameters, 4 a Weibo request, 5 an SMS intent, 6 the
 * clipboard and 7 a saved qr_ file. shareRules covers a page without share fields, a missing Weibo
 * app and no network.
 */
package com.elretor.distribution;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.widget.GridView;

import com.elretor.distribution.ui.activity.WebActivity;
import com.elretor.distribution.widget.MyWebView;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.tencent.connect.share.QQShare;
import com.tencent.connect.share.QzoneShare;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;

/** The share dialog; each target gets the title, content, image and url of the shared shop page. */
@RunWith(RobolectricTestRunner.class)
public class ShareTest {

	static final String SHOP = "http://mall.example/mallapp/index?share=1&sellid=1001";
	static final String TITLE = "演示用户的小店", CONTENT = "亲，我在优选商城开了一家小店，快来看看吧!";
	static final String IMAGE = "http://img.mall.example/store/101.png", URL_ = SHOP.replace("mallapp", "mallapptwo");

	@Before
	public void setUp() {
		// Starts the backend once, points the HTTP proxy properties at it and marks external
		// storage mounted; downloaded() and the qr_ check read that storage.
		TestSupport.server();
	}

	/** Taps a target in the share dialog that shows. */
	static Dialog item(int position) {
		// Idling first lets the dialog posted by the ib_right click show before getLatestDialog
		// reads it.
		shadowOf(Looper.getMainLooper()).idle();
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d.isShowing());
		GridView gv = d.findViewById(R.id.gv);
		// The position is passed as both the click position and its id; the dialog is returned so
		// callers can check whether the tap closed it or left it open.
		gv.performItemClick(gv.getChildAt(position), position, position);
		return d;
	}

	static WebActivity shop() throws Exception {
		// page only replays the load callbacks, and parsed waits until the common pool has no
		// unfinished task, so the page's share fields are read before any share tap.
		WebActivity a = WebTest.open(SHOP);
		WebTest.page(WebTest.view(a), SHOP);
		WebTest.parsed();
		return a;
	}

	/** The image the target got, as it was downloaded into the app's folder. */
	static void downloaded() throws Exception {
		// If the folder is missing, listFiles returns null and the sort throws; if no name
		// matches, f is empty and f[f.length - 1] throws ArrayIndexOutOfBoundsException.
		File[] f = new File(Environment.getExternalStorageDirectory(), AppConfig.appName).listFiles((d, n) -> n.matches("\\d+\\.jpg"));
		// Names sort as text, so taking the last one picks 20.jpg over 11.jpg, but 9.jpg over
		// 10.jpg when digit counts differ.
		Arrays.sort(f);
		// IMAGE is fetched again through the proxied server, and its bytes must equal the saved
		// file, so the target must have saved the image unchanged.
		assertArrayEquals(new URL(IMAGE).openStream().readAllBytes(), Files.readAllBytes(f[f.length - 1].toPath()));
	}

	@Test
	public void shareTargets() throws Exception {
		WebActivity a = shop();
		// Timeline maps to grid position 0 and session to 1; each round reopens the dialog,
		// because a target tap must dismiss it.
		for (int scene : new int[] {SendMessageToWX.Req.WXSceneTimeline, SendMessageToWX.Req.WXSceneSession}) {
			// The request held before the tap is compared by identity, so the wait ends only when
			// a new request object is recorded.
			Object before = WXAPIFactory.getLastRequest();
			a.findViewById(R.id.ib_right).performClick();
			assertFalse(item(scene == SendMessageToWX.Req.WXSceneTimeline ? 0 : 1).isShowing());
			// The request can come later than the click, so waitFor idles the main looper every 20
			// ms, for up to 10 s.
			TestSupport.waitFor(() -> WXAPIFactory.getLastRequest() != before);
			SendMessageToWX.Req r = (SendMessageToWX.Req) WXAPIFactory.getLastRequest();
			assertEquals(scene, r.scene);
			assertEquals(TITLE, r.message.title);
			assertEquals(CONTENT, r.message.description);
			assertEquals(URL_, ((WXWebpageObject) r.message.mediaObject).webpageUrl);
			assertTrue(r.message.thumbData.length > 0);
			downloaded();
		}
		a.findViewById(R.id.ib_right).performClick();
		item(2);
		// Qzone takes the image as the first entry of a list under imageUrl, while QQ below takes
		// a single string.
		Bundle z = QzoneShare.getLastParams();
		assertEquals(Arrays.asList(TITLE, CONTENT, URL_, IMAGE),
				Arrays.asList(z.getString("title"), z.getString("summary"), z.getString("targetUrl"), z.getStringArrayList("imageUrl").get(0)));
		a.findViewById(R.id.ib_right).performClick();
		item(3);
		Bundle q = QQShare.getLastParams();
		assertEquals(Arrays.asList(TITLE, CONTENT, URL_, IMAGE),
				Arrays.asList(q.getString("title"), q.getString("summary"), q.getString("targetUrl"), q.getString("imageUrl")));
		assertEquals("分享成功！", ShadowToast.getTextOfLatestToast());
		// Same identity wait as for WX, with the request held just before the Weibo tap.
		Object before = WeiboShareSDK.getLastRequest();
		a.findViewById(R.id.ib_right).performClick();
		item(4);
		TestSupport.waitFor(() -> WeiboShareSDK.getLastRequest() != before);
		WebpageObject w = (WebpageObject) WeiboShareSDK.getLastRequest().message.mediaObject;
		assertEquals(Arrays.asList(TITLE, CONTENT, URL_), Arrays.asList(w.title, w.description, w.actionUrl));
		downloaded();
		a.findViewById(R.id.ib_right).performClick();
		item(5);
		Intent sms = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, sms.getAction());
		// The expected body is the prefix, '#', CONTENT, '#' and URL_ joined with no spaces.
		assertEquals("分享#" + CONTENT + "#" + URL_, sms.getStringExtra("sms_body"));
		a.findViewById(R.id.ib_right).performClick();
		item(6);
		// Position 6 copies only URL_, not the title or content.
		assertEquals(URL_, ((ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString());
		assertEquals("已复制", ShadowToast.getTextOfLatestToast());
		a.findViewById(R.id.ib_right).performClick();
		// now is read before the tap, and the check allows a second less, because file
		// modification times may be rounded; older qr_ files in the folder fail the time test, and
		// any one recent, non-empty file passes.
		long now = System.currentTimeMillis();
		item(7);
		File[] qr = new File(Environment.getExternalStorageDirectory(), AppConfig.appName).listFiles((d, n) -> n.startsWith("qr_"));
		assertTrue(Arrays.stream(qr).anyMatch(f -> f.lastModified() >= now - 1000 && f.length() > 0));
	}

	@Test
	public void shareRules() throws Exception {
		// a page without share fields: its title, its url and the defaults
		String none = "http://mall.example/mallapp/goodslist/index?id=1&goods_id=999&share=1";
		WebActivity a = WebTest.open(none);
		WebTest.page(WebTest.view(a), none);
		WebTest.parsed();
		a.findViewById(R.id.ib_right).performClick();
		item(3);
		Bundle q = QQShare.getLastParams();
		// Without share fields the expected values are the page's own title, a fixed summary, the
		// page address unchanged (no mallapptwo) and a fixed image.
		assertEquals(Arrays.asList("页面不存在", "亲，我在优选商城上发现了一家好店，快来看看吧!", none, "http://img.mall.example/assets/144.png"),
				Arrays.asList(q.getString("title"), q.getString("summary"), q.getString("targetUrl"), q.getString("imageUrl")));
		// no Weibo app
		a = shop();
		// appInstalled is a static flag; the finally block restores it even when the assert fails,
		// so the rest of the test sees the app installed.
		WeiboShareSDK.appInstalled = false;
		try {
			a.findViewById(R.id.ib_right).performClick();
			item(4);
			assertEquals("未安装微博客户端", ShadowToast.getTextOfLatestToast());
		} finally {
			WeiboShareSDK.appInstalled = true;
		}
		// no network: a toast, the dialog stays
		ConnectivityManager cm = (ConnectivityManager) AppApplication.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		// The network goes off for the last case, and the dialog that item(3) returns must still
		// be showing, unlike after the shares that went through.
		shadowOf(cm).setDefaultNetworkActive(false);
		a.findViewById(R.id.ib_right).performClick();
		assertTrue(item(3).isShowing());
		assertEquals("网络未连接", ShadowToast.getTextOfLatestToast());
	}
}
