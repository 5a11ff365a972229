// Working replacement for afinal's FinalHttp: POST of AjaxParams (form-urlencoded, or
// multipart/form-data when a field is an InputStream) and file download, on HttpURLConnection
// (so the JVM's http.proxyHost/http.proxyPort settings apply). Requests run on a background
// thread; onStart, onLoading, onSuccess and onFailure are delivered on the main thread.
package net.tsz.afinal;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class FinalHttp {

    private static final String TAG = "FinalHttp";
    static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "afinal-http");
            t.setDaemon(true);
            return t;
        }
    });

    /** A non-2xx answer. */
    static class HttpStatusException extends IOException {
        final int code;

        HttpStatusException(int code, String message) {
            super("HTTP " + code + " " + message);
            this.code = code;
        }
    }

    public void post(final String url, final AjaxParams params, final AjaxCallBack<String> callBack) {
        Log.d(TAG, "post " + url + " " + params);
        start(callBack, new Job<String>() {
            @Override
            public String run() throws IOException {
                // No connect or read timeout is set, so HttpURLConnection waits without limit on a
                // stalled server and holds a pool thread, unlike afinal, which times requests out
                // after about ten seconds by default.
                HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                try {
                    conn.setRequestMethod("POST");
                    conn.setDoOutput(true);
                    AjaxParams p = params == null ? new AjaxParams() : params;
                    if (p.isMultipart()) {
                        writeMultipart(conn, p);
                    } else {
                        byte[] body = p.getParamString().getBytes("UTF-8");
                        conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                        conn.setFixedLengthStreamingMode(body.length);
                        OutputStream out = conn.getOutputStream();
                        out.write(body);
                        out.close();
                    }
                    checkStatus(conn);
                    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                    copy(conn.getInputStream(), bytes, -1, null);
                    return bytes.toString("UTF-8");
                } finally {
                    conn.disconnect();
                }
            }
        });
    }

    /** Downloads url into the file at target, reporting progress through onLoading. */
    public void download(final String url, final String target, final AjaxCallBack<File> callBack) {
        // Nothing is returned to stop the download, unlike afinal, whose download returns a
        // handler that can stop it.
        Log.d(TAG, "download " + url + " -> " + target);
        start(callBack, new Job<File>() {
            @Override
            public File run() throws IOException {
                HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                try {
                    checkStatus(conn);
                    File file = new File(target);
                    if (file.getParentFile() != null) {
                        file.getParentFile().mkdirs();
                    }
                    long length = conn.getContentLengthLong();
                    OutputStream out = new FileOutputStream(file);
                    try {
                        copy(conn.getInputStream(), out, length, callBack);
                    } finally {
                        out.close();
                    }
                    return file;
                } finally {
                    conn.disconnect();
                }
            }
        });
    }

    private interface Job<T> {
        T run() throws IOException;
    }

    private static <T> void start(final AjaxCallBack<T> callBack, final Job<T> job) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (callBack != null) callBack.onStart();
            }
        });
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    final T result = job.run();
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            if (callBack != null) callBack.onSuccess(result);
                        }
                    });
                } catch (final IOException e) {
                    Log.w(TAG, "request failed: " + e);
                    final int code = e instanceof HttpStatusException ? ((HttpStatusException) e).code : 0;
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            if (callBack != null) callBack.onFailure(e, code, e.getMessage());
                        }
                    });
                }
            }
        });
    }

    static void checkStatus(HttpURLConnection conn) throws IOException {
        int code = conn.getResponseCode();
        if (code < 200 || code >= 300) {
            throw new HttpStatusException(code, String.valueOf(conn.getResponseMessage()));
        }
    }

    private static void writeMultipart(HttpURLConnection conn, AjaxParams p) throws IOException {
        String boundary = "----afinal" + System.nanoTime();
        conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
        conn.setChunkedStreamingMode(8192);
        OutputStream out = conn.getOutputStream();
        for (Map.Entry<String, String> e : p.strings().entrySet()) {
            out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + e.getKey()
                    + "\"\r\nContent-Type: text/plain; charset=UTF-8\r\n\r\n").getBytes("UTF-8"));
            out.write(e.getValue().getBytes("UTF-8"));
            out.write("\r\n".getBytes("UTF-8"));
        }
        for (Map.Entry<String, InputStream> e : p.streams().entrySet()) {
            out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + e.getKey()
                    + "\"; filename=\"" + e.getKey() + "\"\r\nContent-Type: application/octet-stream\r\n\r\n")
                    .getBytes("UTF-8"));
            copy(e.getValue(), out, -1, null);
            out.write("\r\n".getBytes("UTF-8"));
        }
        out.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));
        out.close();
    }

    /** Copies in to out and closes in; with a callback, reports progress at most every 100 ms and at the end. */
    private static void copy(InputStream in, OutputStream out, final long count, final AjaxCallBack<?> callBack)
            throws IOException {
        byte[] buf = new byte[8192];
        long current = 0;
        long lastReport = 0;
        try {
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
                current += n;
                long now = System.currentTimeMillis();
                // Progress goes out at most every 100 ms whatever the callback asks for, unlike
                // afinal, where the callback chooses whether to get progress and at what rate (one
                // second by default).
                if (callBack != null && now - lastReport >= 100) {
                    lastReport = now;
                    postLoading(callBack, count, current);
                }
            }
        } finally {
            in.close();
        }
        if (callBack != null) {
            postLoading(callBack, count < 0 ? current : count, current);
        }
    }

    private static void postLoading(final AjaxCallBack<?> callBack, final long count, final long current) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callBack.onLoading(count, current);
            }
        });
    }
}
