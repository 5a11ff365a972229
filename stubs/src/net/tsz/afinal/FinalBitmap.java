// Working replacement for afinal's FinalBitmap: loads an image URL (or local file path) on a
// background thread over HttpURLConnection, decodes it with BitmapFactory, keeps it in a small
// memory cache and sets it on the view on the main thread (ImageView: image, other views:
// background). The loading bitmap shows meanwhile; the failed bitmap replaces it on error.
package net.tsz.afinal;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.util.LruCache;
import android.view.View;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.WeakHashMap;

public class FinalBitmap {

    private static final String TAG = "FinalBitmap";
    /**
     * Images are kept only in this memory cache and are fetched again after the process restarts,
     * unlike afinal, which also keeps a disk cache.
     */
    private static final LruCache<String, Bitmap> CACHE = new LruCache<String, Bitmap>(8 * 1024 * 1024) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            return value.getByteCount();
        }
    };
    /** The URL each view waits for, so a recycled view does not get an older row's image. */
    private static final Map<View, String> PENDING = new WeakHashMap<View, String>();

    private final Context context;
    private Bitmap loadingBitmap;

    private FinalBitmap(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /**
     * Each call builds a new instance with its own loading bitmap, so configLoadingImage on one
     * instance does not reach another, unlike afinal, whose create hands back one shared instance.
     */
    public static FinalBitmap create(Context context) {
        return new FinalBitmap(context);
    }

    /** The bitmap shown while loading when display() is given none. */
    public FinalBitmap configLoadingImage(int resId) {
        loadingBitmap = BitmapFactory.decodeResource(context.getResources(), resId);
        return this;
    }

    public void display(View view, String uri, Bitmap loading) {
        display(view, uri, loading, null);
    }

    public void display(final View view, final String uri, Bitmap loading, final Bitmap failed) {
        if (view == null) {
            return;
        }
        Bitmap placeholder = loading != null ? loading : loadingBitmap;
        if (TextUtils.isEmpty(uri)) {
            synchronized (PENDING) {
                PENDING.remove(view);
            }
            show(view, failed != null ? failed : placeholder);
            return;
        }
        Bitmap cached = CACHE.get(uri);
        synchronized (PENDING) {
            if (cached != null) {
                PENDING.remove(view);
            } else {
                PENDING.put(view, uri);
            }
        }
        if (cached != null) {
            show(view, cached);
            return;
        }
        show(view, placeholder);
        FinalHttp.EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                try {
                    bitmap = load(uri);
                } catch (IOException e) {
                    Log.w(TAG, "load failed " + uri + ": " + e);
                }
                if (bitmap != null) {
                    CACHE.put(uri, bitmap);
                }
                final Bitmap result = bitmap != null ? bitmap : failed;
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        synchronized (PENDING) {
                            if (!uri.equals(PENDING.get(view))) {
                                return;
                            }
                            PENDING.remove(view);
                        }
                        if (result != null) {
                            show(view, result);
                        }
                    }
                });
            }
        });
    }

    private static Bitmap load(String uri) throws IOException {
        if (!uri.startsWith("http://") && !uri.startsWith("https://")) {
            return BitmapFactory.decodeFile(uri);
        }
        HttpURLConnection conn = (HttpURLConnection) new URL(uri).openConnection();
        try {
            FinalHttp.checkStatus(conn);
            InputStream in = conn.getInputStream();
            try {
                return BitmapFactory.decodeStream(in);
            } finally {
                in.close();
            }
        } finally {
            conn.disconnect();
        }
    }

    private void show(View view, Bitmap bitmap) {
        if (view instanceof ImageView) {
            ((ImageView) view).setImageBitmap(bitmap);
        } else if (bitmap != null) {
            view.setBackground(new BitmapDrawable(context.getResources(), bitmap));
        }
    }
}
