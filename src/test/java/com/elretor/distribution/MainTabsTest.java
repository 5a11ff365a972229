/*
 * Drives MainActivity under Robolectric to check its bottom radio tabs: which view each tab shows,
 * which tabs send a logged-out user to WXEntryActivity with a "whichpage" extra, how the checked
 * tab is saved under the "checkedTab" preference and restored on a later start, and the two-press
 * back exit. Login state is set only through the "isLogined" preference, written before the
 * activity is built. Each test builds its own MainActivity after setUp.
 */
package com.elretor.distribution;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Process;
import android.view.KeyEvent;
import android.widget.RadioGroup;

import com.elretor.distribution.ui.activity.MainActivity;
import com.elretor.distribution.utils.SharedPeferencesUtils;
import com.elretor.distribution.wxapi.WXEntryActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

/** The four tabs, the login asked for by shop and my, the saved tab, back twice to exit. */
@RunWith(RobolectricTestRunner.class)
public class MainTabsTest {

	/**
	 * Robolectric gives each test a fresh application, so preferences written through this context
	 * do not carry over between tests.
	 */
	private final Context context = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() {
		// Called before any activity is built, the same way AppLauncher does.
		TestSupport.server();
	}

	@Test
	public void loggedOutShopAndMyAskForLogin() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// With no saved tab, the home button is the one checked after setup.
		assertEquals(R.id.rb_home, ((RadioGroup) main.findViewById(R.id.main_radio)).getCheckedRadioButtonId());

		main.findViewById(R.id.rb_shop).performClick();
		// A logged-out shop tap does not switch tabs; it starts the login screen instead.
		Intent login = shadowOf(main).getNextStartedActivity();
		assertEquals(WXEntryActivity.class.getName(), login.getComponent().getClassName());
		// The 0 default means a missing extra would fail here, so the shop tab really sends
		// whichpage 1.
		assertEquals(1, login.getIntExtra("whichpage", 0));
		main.findViewById(R.id.rb_my).performClick();
		// The my tab asks for login with whichpage 3.
		assertEquals(3, shadowOf(main).getNextStartedActivity().getIntExtra("whichpage", 0));
		// The -1 default shows a value was stored, and it is still 0 after both refused taps.
		assertEquals(0, SharedPeferencesUtils.getInt(context, "checkedTab", -1));

		main.findViewById(R.id.rb_purchase).performClick();
		// Runs posted main-looper work so the tab change has taken effect before the checks.
		ShadowLooper.idleMainLooper();
		assertEquals(2, SharedPeferencesUtils.getInt(context, "checkedTab", -1));
		assertTrue(main.findViewById(R.id.lv_main_class).isShown());
	}

	@Test
	public void loggedInTabsOpenAndSavedTabIsRestored() {
		// Written before the activity is built, so shop and my open their views instead of the
		// login screen.
		SharedPeferencesUtils.saveBoolean(context, "isLogined", true);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.rb_my).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(3, SharedPeferencesUtils.getInt(context, "checkedTab", -1));
		assertTrue(main.findViewById(R.id.sv_my).isShown());
		main.findViewById(R.id.rb_shop).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(main.findViewById(R.id.gv).isShown());

		// A fresh MainActivity built with the "no_logined" extra is expected to check the tab
		// saved just before, here shop.
		Intent back = new Intent(context, MainActivity.class).putExtra("no_logined", 123);
		MainActivity again = Robolectric.buildActivity(MainActivity.class, back).setup().get();
		assertEquals(R.id.rb_shop, ((RadioGroup) again.findViewById(R.id.main_radio)).getCheckedRadioButtonId());
	}

	@Test
	public void backTwiceExits() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// One ACTION_DOWN event is reused for both presses.
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		// The first press only shows the toast; the process keeps running.
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		assertFalse(ShadowProcess.wasKilled(Process.myPid()));
		// A short real-time gap, after which the second press still counts as the second of a
		// pair.
		Thread.sleep(100);
		main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		// The second press both finishes the activity and kills the process.
		assertTrue(main.isFinishing());
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}
}
