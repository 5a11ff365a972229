// Working replacement for sea_monster's NetworkManager: runs AbstractHttpRequests on a background
// thread and hands the parsed result (or the failure) to the request's ApiCallback on the main
// thread.
package com.sea_monster.network;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class NetworkManager {

    private static final String TAG = "NetworkManager";
    private static NetworkManager sInstance;

    private final ExecutorService mExecutor = Executors.newCachedThreadPool(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "sea-monster-network");
            t.setDaemon(true);
            return t;
        }
    });

    public static synchronized NetworkManager getInstance() {
        if (sInstance == null) {
            sInstance = new NetworkManager();
        }
        return sInstance;
    }

    public <T> void requestAsync(final AbstractHttpRequest<T> request) {
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                T result = null;
                Exception failure = null;
                try {
                    result = request.execute();
                } catch (Exception e) {
                    Log.w(TAG, request.getUri() + " failed: " + e);
                    failure = e;
                }
                final T r = result;
                final Exception f = failure;
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        ApiCallback<T> callback = request.getCallback();
                        if (callback == null) {
                            return;
                        }
                        if (f == null) {
                            callback.onComplete(request, r);
                        } else {
                            callback.onFailure(request, f);
                        }
                    }
                });
            }
        });
    }
}
