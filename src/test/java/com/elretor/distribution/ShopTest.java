/*
 * Checks the shop tab of MainActivity, ShopManageActivity and the alliance screens against the
 * backend that setUp starts. opened reads the next started intent, checks its target class and
 * returns its actionurl extra. shareLink taps the copy entry of the ShareDialog that is showing
 * and reads the clipboard. Most tests log in, seed preferences, build an activity, use waitFor
 * until server replies reach the views, then click rows and compare the addresses that open.
 * decode reads a QR bitmap back to text, so the code dialog and the saved file can be compared
 * with SHARE.
 */
package com.elretor.distribution;

import static com.elretor.distribution.SettingsTest.*;
import static com.elretor.distribution.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.elretor.distribution.ui.activity.AllianceActivity;
import com.elretor.distribution.ui.activity.AllianceManageActivity;
import com.elretor.distribution.ui.activity.MainActivity;
import com.elretor.distribution.ui.activity.PurchaseActivity;
import com.elretor.distribution.ui.activity.ShopManageActivity;
import com.elretor.distribution.ui.activity.WebActivity;
import com.elretor.distribution.ui.dialog.EwmDialog;
import com.elretor.distribution.ui.dialog.ShareDialog;
import com.elretor.distribution.utils.SharedPeferencesUtils;
import com.elretor.distribution.widget.SwitchButton;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import io.rong.imkit.RongIM;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** The shop tab, shop management and the alliance. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShopTest {

	/**
	 * The shop_url that the shop tab is expected to store once the server replies; it carries both
	 * sellid and id.
	 */
	private static final String SHOP = "http://mall.example/mallapp/index?share=1&sellid=1001&id=101";
	/**
	 * The link that both the shop tab and shop management copy, and that the QR code holds:
	 * mallapptwo, storeid rather than sellid, and type and l appended.
	 */
	private static final String SHARE = "http://mall.example/mallapptwo/index?share=1&storeid=1001&id=101&type=1&l=1";

	@Before
	public void setUp() {
		server();
	}

	static String opened(Activity a, Class<?> screen) {
		// getNextStartedActivity consumes the intent it returns; if nothing was started, it
		// returns null and getComponent throws NullPointerException.
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(screen.getName(), i.getComponent().getClassName());
		// Screens started without actionurl give null here, and callers ignore it.
		return i.getStringExtra("actionurl");
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Copies the link through the share dialog now showing and returns the clipboard's text. */
	static String shareLink(Context c) {
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d instanceof ShareDialog && d.isShowing());
		((GridView) d.findViewById(R.id.gv)).performItemClick(null, 6, 6);
		// The text is read from the first item of the primary clip, so an empty clipboard throws
		// rather than giving an empty string.
		return ((ClipboardManager) c.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText().toString();
	}

	@Test
	public void shopTab() {
		login();
		// The whichpage extra of 1 selects the tab under test.
		MainActivity m = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("whichpage", 1)).setup().get();
		// The name and round photo arrive from the server, so both are waited for before the three
		// preferences are checked.
		waitFor(() -> "演示用户的小店".equals(text(m, R.id.tv_name_shop)));
		waitFor(() -> round((ImageView) m.findViewById(R.id.iv_photo)));
		assertEquals(SHOP, SharedPeferencesUtils.getString(m, "shop_url", ""));
		assertEquals("演示用户的小店", SharedPeferencesUtils.getString(m, "shop_name", ""));
		assertEquals("http://img.mall.example/store/101.png", SharedPeferencesUtils.getString(m, "shop_logo", ""));
		ImageView ad = (ImageView) m.findViewById(R.id.iv_ad);
		// The wait holds until the ad shows a decoded bitmap 360 pixels wide, not just any
		// drawable.
		waitFor(() -> ad.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) ad.getDrawable()).getBitmap().getWidth() == 360);
		ad.performClick();
		assertEquals("http://mall.example/mallapp/index/category?cate_id=2", opened(m, WebActivity.class));

		GridView gv = (GridView) m.findViewById(R.id.gv);
		assertTrue(texts(gv).containsAll(java.util.Arrays.asList("商品管理", "交易管理", "店铺管理", "分销管理", "店铺统计",
				"收入管理", "联盟拓展", "系统消息", "客户消息", "敬请期待")));
		// Entry i matches grid position i; the null entries, positions 2 and 6, open native
		// screens and are clicked again after the loop, where opened checks ShopManageActivity and
		// AllianceActivity.
		String[] pages = {"goodsmanage", "individual/fxorder", null, "individual/fxtaking", "statistics/browse",
				"individual/fxmoney", null, "collection/message/?type=1"};
		for (int i = 0; i < pages.length; i++) {
			gv.performItemClick(null, i, i);
			if (pages[i] != null) {
				assertEquals("http://mall.example/mallapp/" + pages[i], opened(m, WebActivity.class));
			}
		}
		gv.performItemClick(null, 2, 2);
		opened(m, ShopManageActivity.class);
		gv.performItemClick(null, 6, 6);
		opened(m, AllianceActivity.class);
		gv.performItemClick(null, 8, 8);
		// Position 8 opens the conversation list through RongIM, not through an intent, and
		// position 9 only shows a toast.
		assertEquals("conversationlist", RongIM.getInstance().getLastStarted());
		gv.performItemClick(null, 9, 9);
		assertEquals("敬请期待，亲！", ShadowToast.getTextOfLatestToast());

		m.findViewById(R.id.rl_preview).performClick();
		// The preview opens the shop page without the id parameter that SHOP carries.
		assertEquals("http://mall.example/mallapp/index?share=1&sellid=1001", opened(m, WebActivity.class));
		m.findViewById(R.id.ll_add).performClick();
		opened(m, PurchaseActivity.class);
		m.findViewById(R.id.rl_share).performClick();
		assertEquals(SHARE, shareLink(m));
	}

	@Test
	public void noAdOffline() {
		login();
		// With no active network, the phone number shows in place of the shop name and the ad has
		// nothing to open.
		shadowOf((ConnectivityManager) AppApplication.getContext().getSystemService(Context.CONNECTIVITY_SERVICE)).setDefaultNetworkActive(false);
		MainActivity m = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("whichpage", 1)).setup().get();
		assertEquals("13800138000", text(m, R.id.tv_name_shop));
		m.findViewById(R.id.iv_ad).performClick();
		assertEquals("暂无广告", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void shopManage() throws Exception {
		login();
		SharedPeferencesUtils.saveString(AppApplication.getContext(), "shop_name", "上次的店名");
		// Seeded before create so the first state, drawn from cache, can be checked: the cached
		// name and the shz background for rzInfo 2.
		SharedPeferencesUtils.saveInt(AppApplication.getContext(), "rzInfo", 2);
		ActivityController<ShopManageActivity> c = Robolectric.buildActivity(ShopManageActivity.class).create();
		ShopManageActivity s = c.get();
		Button rz = (Button) s.findViewById(R.id.btn_rz);
		assertEquals("上次的店名", text(s, R.id.tv_name));
		assertEquals(R.mipmap.shenhe_button_shz, shadowOf(rz.getBackground()).getCreatedFromResId());
		// The served name and rzInfo 3 appear only after start, resume and visible; rzInfo 3 goes
		// with the yrz background.
		c.start().resume().visible();
		waitFor(() -> "演示用户的小店".equals(text(s, R.id.tv_name)));
		waitFor(() -> SharedPeferencesUtils.getInt(s, "rzInfo", 0) == 3);
		assertEquals(R.mipmap.shenhe_button_yrz, shadowOf(rz.getBackground()).getCreatedFromResId());
		waitFor(() -> round((ImageView) s.findViewById(R.id.iv_photo)));

		s.findViewById(R.id.rl_ewm).performClick();
		Dialog ewm = ShadowDialog.getLatestDialog();
		assertTrue(ewm instanceof EwmDialog);
		// The code dialog's image is read back as a bitmap and decoded to text, which must equal
		// SHARE.
		Bitmap qr = ((BitmapDrawable) ((ImageView) ewm.findViewById(R.id.iv_ewm)).getDrawable()).getBitmap();
		assertEquals(SHARE, decode(qr));
		ewm.findViewById(R.id.btn_download).performClick();
		// Exactly one qr_ file is expected; if the folder is missing, listFiles returns null and
		// the length check throws.
		File[] saved = new File(Environment.getExternalStorageDirectory(), AppConfig.appName).listFiles((dir, name) -> name.startsWith("qr_"));
		assertEquals(1, saved.length);
		// The saved file must decode to the same link, and saving must also close the dialog.
		assertEquals(SHARE, decode(BitmapFactory.decodeStream(new java.io.FileInputStream(saved[0]))));
		assertFalse(ewm.isShowing());

		s.findViewById(R.id.rl_share).performClick();
		assertEquals(SHARE, shareLink(s));
		int[] rows = {R.id.btn_into_shop, R.id.btn_rz, R.id.rl_setting, R.id.ll_apply};
		// Row i goes with path i; these rows open shop.example addresses, unlike the mall.example
		// ones of the shop tab.
		String[] urls = {"index?share=1&sellid=1001", "realname/index", "setstore", "user/tochangesell"};
		for (int i = 0; i < rows.length; i++) {
			s.findViewById(rows[i]).performClick();
			assertEquals("http://shop.example/mallapp/" + urls[i], opened(s, WebActivity.class));
		}
		s.findViewById(R.id.ll_add).performClick();
		opened(s, PurchaseActivity.class);
	}

	static String decode(Bitmap b) throws Exception {
		int[] px = new int[b.getWidth() * b.getHeight()];
		// Copies every pixel as an ARGB int, with a row stride equal to the width.
		b.getPixels(px, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
		// HybridBinarizer thresholds the luminance, and QRCodeReader throws NotFoundException when
		// it finds no code, so a blank bitmap fails the test rather than giving null.
		return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(b.getWidth(), b.getHeight(), px)))).getText();
	}

	@Test
	public void certificationUnknownRetries() {
		// a cached logo whose address answers no picture: the default head shows
		SharedPeferencesUtils.saveString(AppApplication.getContext(), "shop_logo", "http://img.mall.example/download/logo.png");
		// No login here: the activity is set up with only the cached logo.
		ShopManageActivity s = Robolectric.buildActivity(ShopManageActivity.class).setup().get();
		waitFor(() -> round((ImageView) s.findViewById(R.id.iv_photo)));
		// Certification shows its failure text, and a tap in that state must start no screen.
		waitFor(() -> "获取失败".equals(((Button) s.findViewById(R.id.btn_rz)).getText().toString()));
		s.findViewById(R.id.btn_rz).performClick();
		assertNull(shadowOf(s).getNextStartedActivity());
	}

	@Test
	public void alliance() {
		login();
		AllianceActivity a = Robolectric.buildActivity(AllianceActivity.class).setup().get();
		assertEquals(View.VISIBLE, a.findViewById(R.id.ib_right).getVisibility());
		int[] rows = {R.id.rl_create, R.id.rl_join, R.id.ib_right};
		String[] paths = {"union", "isme", "set"};
		for (int i = 0; i < rows.length; i++) {
			a.findViewById(rows[i]).performClick();
			// Each row opens a Union page with user_id=1001 appended; ib_right is visible and
			// opens the set page.
			assertEquals("http://shop.example/mallapp/Union/" + paths[i] + "?user_id=1001", opened(a, WebActivity.class));
		}
		AllianceManageActivity manage = Robolectric.buildActivity(AllianceManageActivity.class).setup().get();
		assertTrue(texts(manage.getWindow().getDecorView()).contains("联盟推广设置"));
		View sb = manage.findViewById(R.id.sb_alliance);
		// The switch starts off and each tap flips it.
		assertFalse(on(sb));
		tap(sb);
		assertTrue(on(sb));
		tap(sb);
		assertFalse(on(sb));
		SwitchButton made = new SwitchButton(manage); // made in code
		// A SwitchButton built in code, with no layout attributes, must still measure to a
		// positive width under unspecified specs (0, 0).
		made.measure(0, 0);
		assertTrue(made.getMeasuredWidth() > 0);
	}
}
