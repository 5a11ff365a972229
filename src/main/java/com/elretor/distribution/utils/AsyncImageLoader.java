/*
 * Loads bitmaps for views from three sources: an in-memory map of soft references keyed by URL, a
 * file whose path is saved in shared preferences under that URL, and an HTTP download on a pool of
 * five threads. A downloaded bitmap is passed to a Handler. The Handler caches it in memory,
 * writes it to a file, saves the file path and then calls the ImageCallback. Callers share the one
 * instance returned by getInstance.
 */
package com.elretor.distribution.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import com.elretor.distribution.AppApplication;
import com.elretor.distribution.entities.ImageBundleEntity;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AsyncImageLoader {

	private static AsyncImageLoader instance;
	/**
	 * Soft references let bitmaps be reclaimed under memory pressure; an entry can remain after
	 * its bitmap is gone, and then loadBitmep delivers nothing from memory.
	 */
	public HashMap<String, SoftReference<Bitmap>> imageCache = new HashMap<String, SoftReference<Bitmap>>();
	private ExecutorService executorService;

	public interface ImageCallback {
		public void imageLoaded(View view, Bitmap bitmap);
	}

	private AsyncImageLoader() {
		executorService = Executors.newFixedThreadPool(5);
	}

	public static AsyncImageLoader getInstance() {
		if (instance == null) {
			instance = new AsyncImageLoader();
		}
		return instance;
	}

	public void loadBitmep(final View iv, final String imageUrl,
			final ImageCallback imageCallback) {

		if (imageCache.containsKey(imageUrl)) {

			SoftReference<Bitmap> softReference = imageCache.get(imageUrl);

			if (softReference.get() != null) {
				if (imageCallback != null) {
					imageCallback.imageLoaded(iv, softReference.get());
				}

			}

		} else {

			String filePath = SharedPeferencesUtils.getString(
					AppApplication.getContext(), imageUrl, "");

			// A saved path is used only if it still names an existing regular file.
			if (!TextUtils.isEmpty(filePath) && (new File(filePath)).isFile()) {

				if (imageCallback != null) {
					try {

						Bitmap bitmap = BitmapFactory.decodeFile(filePath);
						imageCallback.imageLoaded(iv, bitmap);

					} catch (OutOfMemoryError e) {
						// A bitmap too large to decode is reported as null instead of ending the
						// app.
						imageCallback.imageLoaded(iv, null);
					}

				}
			}

		}

		// The download is submitted in every case, even after a cached or on-disk bitmap was
		// delivered, so the callback can be called again with the fresh bitmap.
		executorService.submit(new Runnable() {
			@Override
			public void run() {
				loadImageFromUrl(iv, imageUrl, imageCallback);
			}
		});
	}

	protected void loadImageFromUrl(final View iv, final String imageUrl,
									final ImageCallback imageCallback) {

		// With no network nothing is fetched and the callback is not called.
		if (PromptManager.isNetworkAvailable(AppApplication.getContext())) {
			URL myFileUrl = null;
			try {
				myFileUrl = new URL(imageUrl);
			} catch (MalformedURLException e) {
				e.printStackTrace();
				if (imageCallback != null) {
					imageCallback.imageLoaded(iv, null);
				}
				return;
			}
			try {
				HttpURLConnection conn = (HttpURLConnection) myFileUrl
						.openConnection();
				conn.setDoInput(true);
				conn.setConnectTimeout(5000);
				conn.setUseCaches(false);
				conn.connect();
				InputStream is = conn.getInputStream();
				Bitmap bitmap = BitmapFactory.decodeStream(is);
				is.close();

				// The result goes through the Handler, so caching and the callback run on the
				// looper the Handler was bound to when the singleton was created, not on the pool
				// thread.
				Message msg = Message.obtain();
				Bundle data = new Bundle();
				ImageBundleEntity value = new ImageBundleEntity();
				value.bitmap = bitmap;
				value.iv = iv;
				value.imageUrl = imageUrl;
				data.putSerializable("result", value);
				msg.setData(data);
				msg.obj = imageCallback;
				handler.sendMessage(msg);
			} catch (IOException e) {
				e.printStackTrace();
				if (imageCallback != null) {
					imageCallback.imageLoaded(iv, null);
				}
			}

		}

	}

	/**
	 * Any exception while caching, saving the file or running the callback is caught, and the
	 * callback then receives null.
	 */
	private final Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			ImageCallback imageCallback = null;
			View iv = null;
			try {
				Bundle data = msg.getData();
				imageCallback = (ImageCallback) msg.obj;

				ImageBundleEntity info = (ImageBundleEntity) data.get("result");
				iv = info.getIv();
				Bitmap bitmap = info.getBitmap();
				String imageUrl = info.getImageUrl();

				SoftReference<Bitmap> bitmapcache = new SoftReference<Bitmap>(
						bitmap);
				imageCache.put(imageUrl, bitmapcache);

				String imageName = UrlUtils.getImageName(imageUrl);

				File imageFile = PromptManager.bitmap2File(bitmap,
						imageName);
				if (imageFile != null) {
					SharedPeferencesUtils.saveString(AppApplication
							.getContext(), imageUrl, imageFile
							.getAbsolutePath());
				}

				if (imageCallback != null) {
					imageCallback.imageLoaded(iv, bitmap);
				}

			} catch (Exception e) {
				e.printStackTrace();
				if (imageCallback != null) {
					imageCallback.imageLoaded(iv, null);
				}
			}

		}
	};

}
