/*
 * Checks the my tab of MainActivity for a logged-in user: the order counts and name loaded from
 * the server, the web page each button opens, the portrait change through camera or album with a
 * crop step and upload, and the order page opened from a "detail_page" extra. PictureFiles
 * replaces MediaStore.Images.Media.getBitmap so the app reads the real picture written by the
 * test. Camera, album and cropper are played by pick, which presses the portrait and a dialog
 * button and returns the started request, and write, which puts a one-colour JPEG at the request's
 * output path before the test delivers the result with receiveResult.
 */
package com.elretor.distribution;

import static com.elretor.distribution.SettingsTest.login;
import static com.elretor.distribution.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.ImageButton;
import android.widget.TextView;

import com.elretor.distribution.ui.activity.MainActivity;
import com.elretor.distribution.ui.activity.WebActivity;
import com.elretor.distribution.utils.LoginUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/** The my tab. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = MyTabTest.PictureFiles.class)
public class MyTabTest {

	/** Reads a picture the way Android's MediaStore does (Robolectric's own gives a blank one). */
	@Implements(MediaStore.Images.Media.class)
	public static class PictureFiles {
		/**
		 * Decodes whatever the content resolver opens for the URI; BitmapFactory returns null if
		 * the bytes are not a picture, and try-with-resources closes the stream either way.
		 */
		@Implementation
		protected static Bitmap getBitmap(ContentResolver resolver, Uri uri) throws IOException {
			try (InputStream in = resolver.openInputStream(uri)) {
				return BitmapFactory.decodeStream(in);
			}
		}
	}

	/**
	 * Base URL of the order list; the filtered lists add an order_type query to it.
	 */
	private static final String ORDERS = "http://shop.example/mallapp/individual/orderall";

	@Before
	public void setUp() {
		server();
		// Logs in through SettingsTest's helper, so the my tab shows content instead of asking for
		// login.
		login();
	}

	static Intent tab(int detailPage) {
		// whichpage 3 selects the my tab; detail_page picks which order page to open at once, as
		// detailPageOpensOrdersOnce checks with 1 and 2.
		return new Intent(AppApplication.getContext(), MainActivity.class).putExtra("whichpage", 3).putExtra("detail_page", detailPage);
	}

	/** Taps the portrait and picks camera (btn_one) or album (btn_two) in the dialog. */
	static IntentForResult pick(Activity m, int button) {
		m.findViewById(R.id.ib_photo_my).performClick();
		// btn_one is the camera and btn_two the album in the dialog that the portrait tap shows.
		ShadowDialog.getLatestDialog().findViewById(button).performClick();
		return shadowOf(m).getNextStartedActivityForResult();
	}

	/** Plays the camera, album or cropper: writes a picture of one colour where the request asks. */
	static void write(IntentForResult r, int color) throws Exception {
		// A 120 by 120 bitmap filled with one colour, so a later centre-pixel check can tell which
		// picture is shown.
		Bitmap b = Bitmap.createBitmap(120, 120, Bitmap.Config.ARGB_8888);
		b.eraseColor(color);
		// Uses the path of the request's EXTRA_OUTPUT URI, so the request must carry a file URI
		// there, or this line fails.
		FileOutputStream out = new FileOutputStream(((Uri) r.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		b.compress(Bitmap.CompressFormat.JPEG, 95, out);
		out.close();
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void myTab() throws Exception {
		MainActivity m = Robolectric.buildActivity(MainActivity.class, tab(-1)).setup().get();
		// The counts arrive asynchronously; once the first is shown the others are checked
		// directly.
		waitFor(() -> text(m, R.id.btn_wait_pay).equals("2 待付款"));
		assertEquals("3 待发货", text(m, R.id.btn_wait_send));
		assertEquals("1 待收货", text(m, R.id.btn_wait_get));
		assertEquals("演示用户", text(m, R.id.tv_name_my));

		// Parallel arrays: clicking ids[i] must start WebActivity with urls[i].
		int[] ids = {R.id.btn_wait_pay, R.id.btn_wait_send, R.id.btn_wait_get, R.id.btn_all, R.id.btn_cart, R.id.btn_collect, R.id.btn_address};
		String[] urls = {ORDERS + "?order_type=1", ORDERS + "?order_type=2", ORDERS + "?order_type=3", ORDERS,
				"http://shop.example/mallapp/cart", "http://shop.example/mallapp/collection/collectionlist", "http://shop.example/mallapp/address/addresslist"};
		for (int i = 0; i < ids.length; i++) {
			m.findViewById(ids[i]).performClick();
			Intent web = shadowOf(m).getNextStartedActivity();
			assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
			assertEquals(urls[i], web.getStringExtra("actionurl"));
		}

		// camera: the photo comes back, is cropped, and the crop is uploaded as the new portrait
		IntentForResult camera = pick(m, R.id.btn_one);
		// The camera is asked through ACTION_IMAGE_CAPTURE, writing to the file named in
		// EXTRA_OUTPUT.
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		write(camera, Color.RED);
		// The result carries no data; the photo exists only as the file written above.
		shadowOf(m).receiveResult(camera.intent, Activity.RESULT_OK, null);
		// A good camera result starts the crop request next.
		IntentForResult crop = shadowOf(m).getNextStartedActivityForResult();
		assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
		// The crop is blue while the photo was red, so the last check shows the cropped picture,
		// not the raw photo, became the portrait.
		write(crop, Color.BLUE);
		shadowOf(m).receiveResult(crop.intent, Activity.RESULT_OK, null);
		waitFor(() -> "头像上传成功".equals(ShadowToast.getTextOfLatestToast()));
		// The new portrait URL starts with the avatar path for user 1001.
		assertTrue(LoginUtils.getInstance().getPortrait().startsWith("http://img.mall.example/avatar/1001-"));
		ImageButton photo = (ImageButton) m.findViewById(R.id.ib_photo_my);
		waitFor(() -> {
			Bitmap b = ((BitmapDrawable) photo.getDrawable()).getBitmap();
			// Centre pixel: strong blue and little red means the blue crop is drawn in the
			// portrait button.
			int c = b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
			return Color.blue(c) > 200 && Color.red(c) < 60;
		});
	}

	@Test
	public void photoResults() throws Exception {
		MainActivity m = Robolectric.buildActivity(MainActivity.class, tab(-1)).setup().get();
		// the camera left without a photo: nothing to crop
		IntentForResult camera = pick(m, R.id.btn_one);
		// A cancelled camera with no file starts no crop.
		shadowOf(m).receiveResult(camera.intent, Activity.RESULT_CANCELED, null);
		assertNull(shadowOf(m).getNextStartedActivityForResult());
		// the camera wrote its file and was then left: still nothing to crop
		camera = pick(m, R.id.btn_one);
		write(camera, Color.RED);
		// A cancelled result is ignored even though the photo file exists.
		shadowOf(m).receiveResult(camera.intent, Activity.RESULT_CANCELED, null);
		assertNull(shadowOf(m).getNextStartedActivityForResult());
		// the crop cancelled: nothing is uploaded
		camera = pick(m, R.id.btn_one);
		write(camera, Color.RED);
		shadowOf(m).receiveResult(camera.intent, Activity.RESULT_OK, null);
		// The crop request started by the good camera result is answered with a cancel.
		shadowOf(m).receiveResult(shadowOf(m).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
		// Waits 500 ms; no toast at all means no upload was attempted.
		settle(500);
		assertNull(ShadowToast.getLatestToast());
		// the album: the picked picture, cropped by the picker, is uploaded
		IntentForResult album = pick(m, R.id.btn_two);
		assertEquals(Intent.ACTION_GET_CONTENT, album.intent.getAction());
		write(album, Color.GREEN);
		// The album result carries a content URI as its data, while the picture itself was written
		// to the request's output file.
		shadowOf(m).receiveResult(album.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
		waitFor(() -> "头像上传成功".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void detailPageOpensOrdersOnce() {
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class, tab(1)).setup();
		// detail_page 1 opens the pay-waiting orders right after setup.
		assertEquals(ORDERS + "?order_type=1", shadowOf(c.get()).getNextStartedActivity().getStringExtra("actionurl"));
		c.pause().resume();
		// A pause and resume does not open the order page a second time.
		assertNull(shadowOf(c.get()).getNextStartedActivity());
		// back from the payment page: the screen on top started the tab again with detail_page 2
		c.pause().stop().newIntent(tab(2)).restart().resume();
		// detail_page 2 from the new intent opens the full order list.
		assertEquals(ORDERS, shadowOf(c.get()).getNextStartedActivity().getStringExtra("actionurl"));
	}
}
