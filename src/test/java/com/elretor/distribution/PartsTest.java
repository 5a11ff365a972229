/*
 * Tests parts reached outside the normal screen flow: the app's uncaught-exception handler, the
 * endless auto-rolling RollViewPager with its page dots, GsonArrayParser, and the home page and
 * category endpoints in API. The crash test reads the log location from private static fields of
 * AppApplication and toggles GlobalCache.isDebug to compare logging with and without debug. The
 * endpoint test collects results through one API.ApiListener and checks parsing, the raw reply
 * saved to preferences and that the entities survive a Parcel round trip and Java serialization.
 */
package com.elretor.distribution;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.elretor.distribution.common.API;
import com.elretor.distribution.common.GlobalCache;
import com.elretor.distribution.entities.HomeCateEntity;
import com.elretor.distribution.entities.HomePageEntity;
import com.elretor.distribution.im.model.User;
import com.elretor.distribution.im.parser.GsonArrayParser;
import com.elretor.distribution.ui.activity.SearchActivity;
import com.elretor.distribution.utils.SharedPeferencesUtils;
import com.elretor.distribution.widget.RollViewPager;
import com.google.gson.reflect.TypeToken;
import com.sea_monster.exception.ParseException;

import org.apache.http.Header;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** The crash log, and the parts no screen calls: RollViewPager, GsonArrayParser, the home page endpoints. */
@RunWith(RobolectricTestRunner.class)
public class PartsTest {

	/**
	 * Application context, set in setUp.
	 */
	private Context app;

	@Before
	public void setUp() {
		TestSupport.server();
		app = RuntimeEnvironment.getApplication();
	}

	private static String field(String name) throws Exception {
		// Reads a private static String of AppApplication by reflection.
		Field f = AppApplication.class.getDeclaredField(name); // fixed when the class loads, as on a device
		f.setAccessible(true);
		return (String) f.get(null);
	}

	@Test
	public void crashIsLoggedInDebugThenTheAppExits() throws Exception {
		File log = new File(field("LOG_DIR"), field("LOG_NAME"));
		// Deleted first so the later existence check reflects only this test's crashes.
		log.delete();
		// A live activity, so the handler has a screen to finish.
		Activity a = Robolectric.buildActivity(SearchActivity.class).setup().get();
		// The default handler in place at this point is the one the app installed; the test calls
		// it directly instead of throwing.
		Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
		handler.uncaughtException(Thread.currentThread(), new IllegalStateException("first"));
		// With debug off, the first crash leaves no log file.
		assertFalse(log.exists()); // no log unless debug
		GlobalCache.isDebug = true;
		try {
			handler.uncaughtException(Thread.currentThread(), new IllegalStateException("boom"));
		} finally {
			// Restored in finally so a failing call still leaves the static flag off for other
			// tests.
			GlobalCache.isDebug = false;
		}
		String text = new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8);
		// The log holds only the debug-mode crash; passing text as the message prints the log if
		// the check fails.
		assertTrue(text, text.contains("IllegalStateException: boom") && !text.contains("first"));
		assertEquals("程序出错了", ShadowToast.getTextOfLatestToast());
		assertTrue(a.isFinishing());
		// The handler also clears AppManager's activity list before the process is killed.
		assertNull(AppManager.getInstance().getCurrentActivity());
		assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
		// on a thread with no Looper there is no toast, and still the app exits
		Activity w = Robolectric.buildActivity(SearchActivity.class).setup().get();
		// Called on a new thread that has no Looper, where no toast can be shown; the screen must
		// still be finished.
		Thread worker = new Thread(() -> handler.uncaughtException(Thread.currentThread(), new IllegalStateException("worker")));
		worker.start();
		worker.join();
		assertTrue(w.isFinishing());
	}

	/**
	 * Resource id the view's background was created from, which tells the black dot from the white
	 * one.
	 */
	private static int dot(View v) {
		return shadowOf(v.getBackground()).getCreatedFromResId();
	}

	@Test
	public void rollViewPagerScrollsAndMovesTheDot() {
		// A plain Activity only hosts the pager.
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		RollViewPager pager = new RollViewPager(a);
		List<View> dots = new ArrayList<View>();
		List<String> urls = new ArrayList<String>();
		// Three dots and three image URLs, one per real page.
		for (int i = 0; i < 3; i++) {
			dots.add(new View(a));
			urls.add("http://img.mall.example/ad/home" + (i + 1) + ".png");
		}
		// Dots and URLs are set before the pager is attached and starts rolling.
		pager.setDotList(dots);
		pager.setImageUrlList(urls);
		a.setContentView(pager);
		pager.startRoll();
		ShadowLooper.idleMainLooper();
		// Right after starting, the pager is still on page 0.
		assertEquals(0, pager.getCurrentItem());
		ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
		// After 5 s it has moved one page, and the dot marking moves from dot 0 to dot 1.
		assertEquals(1, pager.getCurrentItem());
		assertEquals(R.mipmap.app_guide_dot_black, dot(dots.get(0)));
		assertEquals(R.mipmap.app_guide_dot_white, dot(dots.get(1)));
		ShadowLooper.idleMainLooper(8, TimeUnit.SECONDS); // every 4 s (a frame or so later each time)
		// Page indexes keep growing; 3 modulo 3 images is image 0, so dot 0 is white again.
		assertEquals(3, pager.getCurrentItem()); // endless: page 3 shows image 0 again
		assertEquals(R.mipmap.app_guide_dot_white, dot(dots.get(0)));
		// The first page's image view has received a drawable from its URL.
		assertNotNull(((ImageView) pager.getChildAt(0).findViewById(R.id.image)).getDrawable());
		// a page touched (the rolling stops), then the parent takes the gesture over (cancel, no up)
		long t = SystemClock.uptimeMillis();
		pager.getChildAt(0).dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_CANCEL, 10, 10, 0));
		ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
		// After the touch is cancelled the rolling goes on, reaching page 4 within 5 s.
		assertEquals(4, pager.getCurrentItem());
	}

	@Test
	public void gsonArrayParser() throws Exception {
		// The anonymous TypeToken subclass keeps the full ArrayList<User> type for Gson.
		GsonArrayParser<User> parser = new GsonArrayParser<User>(new TypeToken<ArrayList<User>>() { });
		String json = "[{\"id\":\"9001\",\"username\":\"客服小美\"},{\"id\":\"1001\",\"username\":\"演示用户\"}]";
		ArrayList<User> users = parser.parse(new Header[0], new ByteArrayInputStream(json.getBytes(StandardCharsets.UTF_8)));
		assertEquals(2, users.size());
		// Entries keep their order: the second object is the second user.
		assertEquals("演示用户", users.get(1).getUsername());
		// A JSON object where an array is expected must raise ParseException, not return a list.
		assertThrows(ParseException.class, () -> parser.parse(new Header[0], new ByteArrayInputStream("{\"id\":1}".getBytes())));
	}

	@Test
	public void homePageEndpoints() throws Exception {
		final List<Object> got = new ArrayList<Object>();
		// One listener collects every result in order; any failure callback fails the test.
		API.ApiListener<Object> listener = new API.ApiListener<Object>() {
			public void onApiSuccess(int requestCode, Object o) { got.add(o); }
			public void onApiFail(int requestCode) { fail("request " + requestCode); }
		};
		// The raw cast lets the Object listener stand for a HomePageEntity one; request code 1,
		// and "home_page" is the preference key the reply is saved under.
		API.getHomePageInfo(1, HomePageEntity.class, (API.ApiListener) listener, "home_page");
		TestSupport.waitFor(() -> got.size() == 1);
		HomePageEntity home = (HomePageEntity) got.get(0);
		assertEquals("http://img.mall.example/ad/home1.png", home.ad1);
		assertEquals(6, home.Item7.size());
		assertEquals(8, home.Item12.size());
		// The saved reply is the raw JSON, checked by a key that appears in it.
		assertTrue(SharedPeferencesUtils.getString(app, "home_page", "").contains("Item11"));
		// Request code 2, saved under "home_cate"; its result lands at index 1 of the list.
		API.getHomeCateInfo(2, HomeCateEntity.class, (API.ApiListener) listener, "home_cate");
		TestSupport.waitFor(() -> got.size() == 2);
		HomeCateEntity cate = (HomeCateEntity) got.get(1);
		assertEquals(1, cate.code);
		assertEquals("服饰鞋包", cate.result.level_one.get(0).cate_name);
		assertEquals(3, cate.result.level_one.size());
		// both travel whole as Parcelable extras, and the categories as Serializable too
		assertEquals(6, TestSupport.parcel(home, HomePageEntity.CREATOR).Item7.size());
		assertEquals("服饰鞋包", TestSupport.parcel(cate, HomeCateEntity.CREATOR).result.level_one.get(0).cate_name);
		// writeObject throws NotSerializableException if any object reachable from the entity is
		// not Serializable, which fails the test.
		new ObjectOutputStream(new ByteArrayOutputStream()).writeObject(cate);
	}
}
