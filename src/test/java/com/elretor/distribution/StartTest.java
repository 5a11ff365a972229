/*
 * Runs SplashActivity through its delay and follows the activity it starts. splash() builds the
 * splash and advances the main looper two seconds; TestSupport.next builds the activity started
 * last, or returns null. The first run stores version "1.0", shows a guide of three pages and
 * reaches MainActivity from enter; a second splash run after that, in the same test, goes straight
 * to MainActivity.
 */
package com.elretor.distribution;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;

import com.elretor.distribution.ui.activity.MainActivity;
import com.elretor.distribution.ui.activity.SplashActivity;
import com.elretor.distribution.ui.activity.UserGuideActivity;
import com.elretor.distribution.utils.SharedPeferencesUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/** The splash leads to the guide on the first run, to MainActivity after it. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Before
	public void setUp() {
		TestSupport.server();
	}

	private static Activity splash() {
		Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		// If the splash delay were longer than two seconds, next would find no intent and return
		// null, and the instanceof checks would fail.
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		return splash;
	}

	@Test
	public void firstRunShowsGuideThenMain() {
		Activity guide = TestSupport.next(splash());
		assertTrue(guide instanceof UserGuideActivity);
		assertEquals("1.0", SharedPeferencesUtils.getString(RuntimeEnvironment.getApplication(), "version", ""));

		LinearLayout dots = (LinearLayout) guide.findViewById(R.id.app_user_guide_ll_group);
		assertEquals(3, dots.getChildCount());
		View enter = guide.findViewById(R.id.enter);
		assertEquals(View.GONE, enter.getVisibility());
		((ViewPager) guide.findViewById(R.id.app_view_pager)).setCurrentItem(2, false);
		ShadowLooper.idleMainLooper();
		assertEquals(View.VISIBLE, enter.getVisibility());
		enter.performClick();
		assertTrue(TestSupport.next(guide) instanceof MainActivity);

		// later runs go straight to MainActivity
		assertTrue(TestSupport.next(splash()) instanceof MainActivity);
	}
}
