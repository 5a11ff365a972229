// Stand-in for the Weibo share SDK (WeiboShareSDK and its IWeiboShareAPI): no Weibo app is
// reached. The app counts as installed and supported while WeiboShareSDK.appInstalled is true.
// sendRequest logs the request and keeps it: WeiboShareSDK.getLastRequest() lets a test read the
// title, description, URL, text and thumbnail that reached Weibo.
// handleWeiboResponse delivers Weibo's answer only when the intent carries the stand-in's extra
// EXTRA_ERR_CODE ("weibostub_err_code", an int); any other intent is left alone (returns false).
package com.sina.weibo.sdk.api.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class WeiboShareSDK {

    private static final String TAG = "WeiboShareSDK";
    public static final String EXTRA_ERR_CODE = "weibostub_err_code";
    public static boolean appInstalled = true;
    private static SendMessageToWeiboRequest sLastRequest;

    public static IWeiboShareAPI createWeiboAPI(Context context, final String appKey) {
        return new IWeiboShareAPI() {
            @Override
            public boolean registerApp() {
                Log.d(TAG, "registerApp " + appKey);
                return true;
            }

            @Override
            public boolean isWeiboAppInstalled() {
                return appInstalled;
            }

            @Override
            public boolean isWeiboAppSupportAPI() {
                return appInstalled;
            }

            @Override
            public boolean sendRequest(Activity activity, SendMessageToWeiboRequest request) {
                String what = "";
                if (request != null && request.message != null && request.message.mediaObject != null) {
                    what = " title=" + request.message.mediaObject.title + " url=" + request.message.mediaObject.actionUrl
                            + " text=" + request.message.mediaObject.defaultText;
                }
                Log.d(TAG, "sendRequest " + appKey + " transaction=" + (request == null ? null : request.transaction) + what);
                sLastRequest = request;
                return request != null;
            }

            @Override
            public boolean handleWeiboResponse(Intent intent, IWeiboHandler.Response handler) {
                if (intent == null || handler == null || !intent.hasExtra(EXTRA_ERR_CODE)) {
                    return false;
                }
                BaseResponse response = new BaseResponse();
                response.errCode = intent.getIntExtra(EXTRA_ERR_CODE, 0);
                Log.d(TAG, "handleWeiboResponse errCode=" + response.errCode);
                handler.onResponse(response);
                return true;
            }
        };
    }

    public static SendMessageToWeiboRequest getLastRequest() {
        return sLastRequest;
    }
}
