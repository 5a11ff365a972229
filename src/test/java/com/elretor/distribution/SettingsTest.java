/*
 * Checks the settings area under Robolectric with native graphics, so views draw real pixels that
 * the switch and photo checks can read. A helper logs the seed user in through API.login and saves
 * the result the way the login screen does. The main test then follows settings into push
 * management, About and the update check, down to the downloaded file and the notifications. A
 * second test covers the up-to-date answer, an offline update check and a user with no nickname.
 */
package com.elretor.distribution;

import static com.elretor.distribution.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.elretor.distribution.common.API;
import com.elretor.distribution.entities.LoginEntity;
import com.elretor.distribution.ui.activity.AboutActivity;
import com.elretor.distribution.ui.activity.PushManageActivity;
import com.elretor.distribution.ui.activity.SettingActivity;
import com.elretor.distribution.utils.LoginUtils;
import com.elretor.distribution.utils.SharedPeferencesUtils;
import com.umeng.message.PushAgent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** The settings screen, push management, the update check and About. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingsTest {

	@Before
	public void setUp() {
		server();
	}

	/** Logs the seed user in and keeps what the login screen keeps once the session page answers. */
	static void login() {
		// A one-element array lets the anonymous listener hand its result back to this method; the
		// wait polls it until the success callback has run.
		final LoginEntity[] got = new LoginEntity[1];
		API.login("13800138000", "abc123", new API.ApiListener<LoginEntity>() {
			public void onApiSuccess(int code, LoginEntity e) { got[0] = e; }
			public void onApiFail(int code) { }
		}, 1, LoginEntity.class);
		waitFor(() -> got[0] != null);
		LoginUtils.getInstance().saveUserInfo(got[0]);
		SharedPeferencesUtils.saveBoolean(AppApplication.getContext(), "isLogined", true);
	}

	static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	/** A finger's tap on a view. */
	static void tap(View v) {
		// Down then up at point (5, 5), 10 ms apart, with no move between them.
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 5, 5, 0));
	}

	/** Whether a SwitchButton shows its "on" background (the knob moved right). */
	static boolean on(View sb) {
		// Draws the view into a bitmap of its own size, so the view must already be laid out; the
		// pixel read is 2 in from the left at half the height.
		Bitmap b = Bitmap.createBitmap(sb.getWidth(), sb.getHeight(), Bitmap.Config.ARGB_8888);
		sb.draw(new Canvas(b));
		return b.getPixel(2, sb.getHeight() / 2) == 0xff3cb450;
	}

	/** Whether the view shows a loaded, rounded picture (clear corner, opaque middle). */
	static boolean round(ImageView v) {
		if (!(v.getDrawable() instanceof BitmapDrawable)) {
			return false;
		}
		Bitmap b = ((BitmapDrawable) v.getDrawable()).getBitmap();
		// The corner pixel must be 0 in every channel, and the alpha byte of the middle pixel,
		// taken by shifting right 24, must be 0xff.
		return b.getPixel(0, 0) == 0 && b.getPixel(b.getWidth() / 2, b.getHeight() / 2) >>> 24 == 0xff;
	}

	static boolean dialogShows(String text) {
		// Only the most recent dialog is checked, and only while it is showing.
		Dialog d = ShadowDialog.getLatestDialog();
		return d != null && d.isShowing() && texts(d.getWindow().getDecorView()).contains(text);
	}

	@Test
	public void settingsScreen() {
		login();
		SettingActivity s = Robolectric.buildActivity(SettingActivity.class).setup().get();
		// Waits until the photo holds a rounded bitmap drawable, since it is only in place some
		// time after setup.
		waitFor(() -> round((ImageView) s.findViewById(R.id.iv_photo)));
		assertTrue(texts(s.getWindow().getDecorView()).containsAll(java.util.Arrays.asList("演示用户", "13800138000")));
		click(s, R.id.btn_clear);
		assertEquals("清除成功", ShadowToast.getTextOfLatestToast());

		click(s, R.id.btn_push);
		PushManageActivity p = next(s);
		View sb = p.findViewById(R.id.sb_push);
		assertTrue(on(sb));
		tap(sb);
		assertFalse(on(sb));
		assertFalse(PushAgent.getInstance(p).isEnabled());
		// A default opposite to the expected value makes a missing canPush key fail the check.
		assertFalse(SharedPeferencesUtils.getBoolean(p, "canPush", true));
		// Clicking the rl_push row toggles the same switch back on.
		click(p, R.id.rl_push);
		assertTrue(on(sb));
		assertTrue(PushAgent.getInstance(p).isEnabled());
		assertTrue(SharedPeferencesUtils.getBoolean(p, "canPush", false));
		tap(p.findViewById(R.id.sb));
		// The second switch sets the notification sound to 1 on the first tap and 2 on the second.
		assertEquals(1, PushAgent.getInstance(p).getNotificationPlaySound());
		tap(p.findViewById(R.id.sb));
		assertEquals(2, PushAgent.getInstance(p).getNotificationPlaySound());

		click(s, R.id.btn_about);
		AboutActivity about = next(s);
		assertTrue(texts(about.getWindow().getDecorView()).contains("分销 V1.0"));

		// 2.1.0 is newer than 1.0: the file downloads, and the signature check refuses it, since it
		// is not signed like the installed package, so no installer opens.
		click(s, R.id.btn_update_version);
		waitFor(() -> dialogShows("发现最新版本"));
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_sure).performClick();
		waitFor(() -> ShadowToast.showedToast("版本更新失败"));
		assertTrue(ShadowToast.showedToast("下载完成!"));
		// Progress (id 0) is cancelled and stays so; the completion notice (1002) carries no progress.
		NotificationManager nm = (NotificationManager) s.getSystemService(Context.NOTIFICATION_SERVICE);
		assertNull(shadowOf(nm).getNotification(0));
		Notification done = shadowOf(nm).getNotification(1002);
		assertEquals("下载完毕", done.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertEquals(0, done.extras.getInt(Notification.EXTRA_PROGRESS_MAX));
		assertFalse(new File(Environment.getExternalStorageDirectory(), "分销.apk").exists());
		assertNull(shadowOf(s).getNextStartedActivity());
		// a later settings screen asking again shows the dialog in its own window
		SettingActivity later = Robolectric.buildActivity(SettingActivity.class).setup().get();
		click(later, R.id.btn_update_version);
		// The dialog's base context must be the new screen, not the first one, so the dialog is
		// attached to the activity that asked.
		waitFor(() -> dialogShows("发现最新版本") && ((ContextWrapper) ShadowDialog.getLatestDialog().getContext()).getBaseContext() == later);
	}

	@Test
	public void updateLatestOfflineAndNoNickname() {
		SettingActivity s = Robolectric.buildActivity(SettingActivity.class).setup().get();
		assertTrue(texts(s.getWindow().getDecorView()).contains("未设置昵称"));
		// The server version is set to 0.1, below the installed one, for this check only; finally
		// puts 2.1.0 back even when the wait fails, since settingsScreen relies on it.
		server().setVersion("0.1");
		try {
			click(s, R.id.btn_update_version);
			waitFor(() -> dialogShows("当前版本已是最新版本"));
		} finally {
			server().setVersion("2.1.0");
		}
		// With the default network inactive, the check fails at once with a toast, without waiting
		// on the server.
		shadowOf((ConnectivityManager) s.getSystemService(Context.CONNECTIVITY_SERVICE)).setDefaultNetworkActive(false);
		click(s, R.id.btn_update_version);
		assertEquals("版本更新失败", ShadowToast.getTextOfLatestToast());
	}
}
