package com.elretor.distribution;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import server.BackendServer;

/** Starts the backend replacement server once, routes the app to it, and waits for replies. */
public class TestSupport {

	/** Robolectric's WebView posts nothing: this one keeps what the app posted, for a test to play. */
	@Implements(WebView.class)
	public static class PostingWebView extends ShadowWebView {
		static WebView view;
		static String url;
		static byte[] data;
		@RealObject WebView self;

		@Implementation
		protected void postUrl(String u, byte[] d) {
			view = self;
			data = d;
			url = u;
		}
	}

	/**
	 * Plays the login WebView (robolectric.properties makes PostingWebView its shadow): sends the server what the app
	 * posted and hands the page's redirect to the view's client.
	 */
	public static void playWebLogin() throws Exception {
		waitFor(() -> PostingWebView.url != null);
		assertEquals("http://shop.example/appservice/distributioninterface/loginresult", PostingWebView.url);
		HttpURLConnection c = (HttpURLConnection) new URL(PostingWebView.url).openConnection();
		c.setInstanceFollowRedirects(false);
		c.setDoOutput(true);
		c.getOutputStream().write(PostingWebView.data);
		assertEquals(302, c.getResponseCode());
		PostingWebView.url = null;
		shadowOf(PostingWebView.view).getWebViewClient().shouldOverrideUrlLoading(PostingWebView.view, c.getHeaderField("Location"));
	}

	private static BackendServer server;

	public static synchronized BackendServer server() {
		if (server == null) {
			server = BackendServer.start(0);
		}
		// each Robolectric sandbox has its own server: route the app to this one
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.port()));
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		return server;
	}

	/** Runs the main looper until the condition holds (replies arrive on other threads). */
	public static void waitFor(Callable<Boolean> condition) {
		long end = System.currentTimeMillis() + 10000;
		try {
			while (!condition.call()) {
				if (System.currentTimeMillis() > end) {
					throw new AssertionError("timed out waiting");
				}
				shadowOf(Looper.getMainLooper()).idle();
				Thread.sleep(20);
			}
		} catch (AssertionError e) {
			throw e;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** Writes p to a Parcel and reads it back through its CREATOR, as an Intent extra travels. */
	public static <T> T parcel(Parcelable p, Parcelable.Creator<T> creator) {
		Parcel parcel = Parcel.obtain();
		p.writeToParcel(parcel, 0);
		parcel.setDataPosition(0);
		T back = creator.createFromParcel(parcel);
		parcel.recycle();
		return back;
	}

	/** Runs the main looper for a while, letting replies arrive. */
	public static void settle(long millis) {
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			ShadowLooper.idleMainLooper();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				return;
			}
		}
	}

	/** Builds the activity that the given one started last, as Android would. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T next(Activity from) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		if (intent == null) {
			intent = shadowOf(from.getApplication()).getNextStartedActivity();
		}
		if (intent == null) {
			return null;
		}
		try {
			Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
			return Robolectric.buildActivity(cls, intent).setup().get();
		} catch (ClassNotFoundException e) {
			throw new RuntimeException(e);
		}
	}

	/** The texts a person sees on the screen. */
	public static List<String> texts(View view) {
		List<String> out = new ArrayList<String>();
		collect(view, out);
		return out;
	}

	private static void collect(View view, List<String> out) {
		if (!view.isShown()) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			out.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collect(group.getChildAt(i), out);
			}
		}
	}
}
