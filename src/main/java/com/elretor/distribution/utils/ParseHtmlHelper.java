/*
 * Fetches a web page, sending the WebView cookies stored for its URL, and reads hidden values out
 * of it on the shared common thread pool. parseHtmlShare and parseHtmlCommission both call
 * getHtmlString, parse the text with Jsoup and pass the val() of fixed element ids to a listener.
 * Each constructor sets only one of the two listeners and leaves the other null. An instance made
 * for sharing still fetches the page when asked for commission but reports nothing, and the
 * reverse also holds. Listeners are invoked on a pool thread, not the main thread.
 */
package com.elretor.distribution.utils;

import android.text.TextUtils;
import android.webkit.CookieManager;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

import org.apache.http.util.ByteArrayBuffer;
import org.apache.http.util.EncodingUtils;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

/**
 * 解析网页工具
 */
public class ParseHtmlHelper {

    private ParseHtmlListener parseHtmlListener;
    private ParseHtmlCommissionListener parseHtmlCommissionListener;

    public interface ParseHtmlListener {
        void onShare(String shareTitle, String shareImageUrl, String shareContent, String shareUrl);
    }

    public interface ParseHtmlCommissionListener {
        void onCommission(String goodId, String commission);
    }

    public ParseHtmlHelper(ParseHtmlListener parseHtmlListener) {
        this.parseHtmlListener = parseHtmlListener;
    }

    public ParseHtmlHelper(ParseHtmlCommissionListener parseHtmlCommissionListener) {
        this.parseHtmlCommissionListener = parseHtmlCommissionListener;
    }

    /**
     * Returns the whole body decoded as UTF-8, or an empty string when opening, reading or
     * decoding throws. The exception is dropped, so a failure and an empty page look the same to
     * callers.
     */
    public String getHtmlString(String url) {
        String html = "";
        try {
            URLConnection conn = new URL(url).openConnection();
            // The lookup runs before any data is read, so the request carries whatever cookies
            // CookieManager holds for this URL.
            String cookie = getCookie(url);
            if (!TextUtils.isEmpty(url)) {
                conn.setRequestProperty("Cookie", cookie);
            }
            InputStream is = conn.getInputStream();
            ByteArrayBuffer baf = new ByteArrayBuffer(500);
            // The stream, and with it the connection, is closed after reading or a failure.
            try (BufferedInputStream bis = new BufferedInputStream(is)) {
                int current = 0;
                // Reads one byte per call into a buffer that starts at 500 bytes and grows as
                // needed, so page size is bounded only by memory.
                while ((current = bis.read()) != -1) {
                    baf.append((byte) current);
                }
            }
            html = EncodingUtils.getString(baf.toByteArray(), "UTF-8");
        } catch (Exception e) {
        }
        return html;
    }

    public void parseHtmlShare(final String url) {
        ThreadPoolTool.commonTheadPool.submit(new Runnable() {
            @Override
            public void run() {
                try {
                    String htmlStr = getHtmlString(url);
                    Document document = Jsoup.parse(htmlStr);
                    // getElementById returns null when the id is absent. The val() call that
                    // follows then throws, the catch below prints the exception, and the listener
                    // is not called at all.
                    Element titleElement = document.body().getElementById("title_share");
                    String shareTitle = titleElement.val();
                    Element imageElement = document.body().getElementById("image_share");
                    String shareImageUrl = imageElement.val();
                    Element contentElement = document.body().getElementById("content_share");
                    String shareContent = contentElement.val();
                    Element urlElement = document.body().getElementById("url_share");
                    String shareUrl = urlElement.val();
                    if (parseHtmlListener != null) {
                        parseHtmlListener.onShare(shareTitle, shareImageUrl, shareContent, shareUrl);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public void parseHtmlCommission(final String urlPath) {
        ThreadPoolTool.commonTheadPool.submit(new Runnable() {
            @Override
            public void run() {
                try {
                    String htmlStr = getHtmlString(urlPath);
                    Document document = Jsoup.parse(htmlStr);
                    // Same rule as the share page: both ids must be present, or the
                    // NullPointerException ends the task without a callback.
                    Element goodIdElement = document.body().getElementById("shopid_share");
                    String goodId = goodIdElement.val();
                    Element commissionElement = document.body().getElementById("str_share");
                    String commission = commissionElement.val();
                    if (parseHtmlCommissionListener != null) {
                        parseHtmlCommissionListener.onCommission(goodId, commission);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Returns an empty string for a null or empty URL. Otherwise it returns whatever CookieManager
     * holds for that URL, which may be null when none is stored.
     */
    private String getCookie(String url) {
        String cookie;
        if (TextUtils.isEmpty(url)) {
            cookie = "";
        } else {
            CookieManager cookieManager = CookieManager.getInstance();
            cookie = cookieManager.getCookie(url);
        }
        return cookie;
    }

}
