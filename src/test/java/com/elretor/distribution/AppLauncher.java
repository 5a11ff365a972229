package com.elretor.distribution;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.elretor.distribution.ui.activity.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The start (README): runs the app under Robolectric against the in-process backend replacement
 * server, from the launcher activity through each screen it starts, printing each screen's class
 * and visible texts and saving a PNG of it under target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {

	@Test
	public void start() throws Exception {
		TestSupport.server();
		Activity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
		int shot = 0;
		while (activity != null) {
			show(activity, ++shot);
			// the splash waits 2 s; other screens are run until they start the next one
			ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);
			TestSupport.settle(1500);
			Activity next = TestSupport.next(activity);
			if (next == null && activity.findViewById(R.id.enter) != null) {
				// the guide: a person swipes to the last page and enters
				((android.support.v4.view.ViewPager) activity.findViewById(R.id.app_view_pager)).setCurrentItem(2, false);
				ShadowLooper.idleMainLooper();
				show(activity, ++shot);
				activity.findViewById(R.id.enter).performClick();
				next = TestSupport.next(activity);
			}
			activity = next;
		}
	}

	private static void show(Activity activity, int shot) throws Exception {
		View root = activity.getWindow().getDecorView();
		System.out.println("== " + activity.getClass().getSimpleName() + ": " + TestSupport.texts(root));
		int w = root.getWidth() > 0 ? root.getWidth() : 480, h = root.getHeight() > 0 ? root.getHeight() : 800;
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File dir = new File("target/screens");
		dir.mkdirs();
		File file = new File(dir, shot + "-" + activity.getClass().getSimpleName() + ".png");
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
	}
}
