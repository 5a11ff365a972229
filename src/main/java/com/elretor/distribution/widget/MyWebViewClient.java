/*
 * Relays WebView page events to the hosting code and decides how each navigation is handled. Page
 * start and finish URLs are lowercased and trimmed, then passed to the optional WVCallBack. Load
 * errors show the optional IWebViewError page. shouldOverrideUrlLoading first checks a fixed set
 * of marker URLs and routes them to the login or logout callbacks held by the owning MyWebView. It
 * then opens WXEntryActivity for login links and otherwise lets the WVCallBack decide. The
 * activity, callback and error handler are set through setters after construction, so they start
 * out null.
 */
package com.elretor.distribution.widget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.webkit.HttpAuthHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.elretor.distribution.AppApplication;
import com.elretor.distribution.common.ActionIntent;
import com.elretor.distribution.common.GlobalCache;
import com.elretor.distribution.engine.IWebViewError;
import com.elretor.distribution.utils.AnimationUtils;
import com.elretor.distribution.utils.LogUtils;
import com.elretor.distribution.utils.NetWorkUtils;
import com.elretor.distribution.wxapi.WXEntryActivity;

public class MyWebViewClient extends WebViewClient {

    private Context context;
    private MyWebView webview;
    /**
     * Public and optional; every use is null-checked, so pages still load without it.
     */
    public MyWebView.WVCallBack callBack;
    private Activity activity;

    private IWebViewError iWebViewError;

    public MyWebViewClient(Context context, MyWebView webview) {
        this.context = context;
        this.webview = webview;

    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public void setErrorCallBack(IWebViewError iWebViewError){
        this.iWebViewError = iWebViewError;
    }

    public void setCallBack(MyWebView.WVCallBack callBack) {
        this.callBack = callBack;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        // The debug toast, the callback, the log and the superclass all receive this lowercased,
        // trimmed URL rather than the raw one.
        url = url.toLowerCase().trim();

        if (GlobalCache.isDebug) {
            Toast.makeText(AppApplication.getContext(), url, Toast.LENGTH_SHORT)
                    .show();
        }
        if (callBack != null)
            callBack.onPageStarted(view,   url);

        LogUtils.i("MyWebViewClient", "onPageStarted : " + url);


        super.onPageStarted(view, url, favicon);
    }

    @SuppressLint("JavascriptInterface")
    @Override
    public void onPageFinished(WebView view, String url) {
        url = url.toLowerCase().trim();
        if (callBack != null)
            callBack.onPageFinished(view, url);

        // Re-enables automatic image loading after a page finishes if the settings had it off;
        // once it is on, later pages skip the setter.
        if (!webview.getSettings().getLoadsImagesAutomatically()) {
            webview.getSettings().setLoadsImagesAutomatically(true);
        }
        super.onPageFinished(view, url);
    }

    @SuppressWarnings("deprecation")
    @SuppressLint("JavascriptInterface")
    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);
        // The error page appears only when the failing URL is non-empty and an IWebViewError has
        // been set; otherwise only the superclass runs.
        if (!TextUtils.isEmpty(failingUrl)) {
            if (iWebViewError != null){
                iWebViewError.showErrorPage();
            }
        }
    }


    @Override
    public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
        super.onReceivedHttpAuthRequest(view, handler, host, realm);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Starts as true, so a marker URL that finds its callback returns true and the WebView
        // does not load it.
        boolean result = true;

        LogUtils.i("MyWebViewClient", "shouldOverrideUrlLoading:" + url);
        // Each marker check uses contains, not equals, so URLs with query strings still match; if
        // the matching callback is null, the URL falls through to the later checks.
        if (url.contains("http://www.loginfail.com")) {
            LogUtils.i("MyWebViewClient", "------------登录失败-------url:" + url);
            if (webview.getLoginCallback()!=null){
                webview.getLoginCallback().onWebLoginFail();
                return result;
            }
        }
        if(url.contains("http://www.fail.com")) {
            LogUtils.i("MyWebViewClient", "-----------退出失败-------url:" + url);
            if (webview.getLogoutCallback()!=null){
                webview.getLogoutCallback().onLogoutFail(url);
                return result;
            }
        }
        if (url.contains("http://www.loginsuccess.com")) {
            LogUtils.i("MyWebViewClient", "-----------登录成功-------url:" + url);
            if (webview.getLoginCallback()!=null){
                webview.getLoginCallback().onWebLoginSuccess();
                return result;
            }
        }
        if(url.contains("http://www.success.com")) {
            LogUtils.i("MyWebViewClient", "-----------退出成功-------url:" + url);
            if (webview.getLogoutCallback()!=null){
                webview.getLogoutCallback().onLogoutSuccess();
                return result;
            }
        }
        // Login links open WXEntryActivity for a result with request code 31 and return true, so
        // the WebView never loads them; activity must have been set by then.
        if (url.contains("action=login")) {
            Intent intent = new Intent(context, WXEntryActivity.class);
            intent.putExtra("whichpage", ActionIntent.WEB);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            activity.startActivityForResult(intent, 31);
            switchPage();
        } else if (callBack != null && !url.equals("http://shop.example/mallapp/indexapp") && NetWorkUtils.isNetworkConnected(context)) {
            result = callBack.onLoadUrl(url) ? false : true;
        } else {
            // Otherwise the superclass default decides, which covers offline loads and the fixed
            // index URL.
            result = super.shouldOverrideUrlLoading(view, url);
        }
        return result;
    }

    @Override
    public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
        super.doUpdateVisitedHistory(view, url, isReload);
    }

    /**
     * Plays the activity switch animation right after the login activity is started.
     */
    private void switchPage() {
        AnimationUtils.switchActivity(activity);
    }
}
