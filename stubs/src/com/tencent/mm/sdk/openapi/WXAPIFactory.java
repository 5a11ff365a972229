// Stand-in for the WeChat SDK (WXAPIFactory and its IWXAPI): no WeChat app is reached.
// sendReq logs the request and keeps it: WXAPIFactory.getLastRequest() lets a test read the
// title, description, thumbnail, URL and scene that reached WeChat.
// handleIntent delivers WeChat's answer only when the intent carries the stand-in's extra
// EXTRA_ERR_CODE ("wxstub_err_code", an int): handler.onResp gets a BaseResp with that errCode.
// Any other intent is not WeChat's and is left alone (returns false).
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;

public class WXAPIFactory {

    private static final String TAG = "WXAPI";
    public static final String EXTRA_ERR_CODE = "wxstub_err_code";
    private static BaseReq sLastRequest;

    public static IWXAPI createWXAPI(Context context, final String appId, final boolean checkSignature) {
        Log.d(TAG, "createWXAPI " + appId + " checkSignature=" + checkSignature);
        return new IWXAPI() {
            private String registeredId;

            @Override
            public boolean registerApp(String id) {
                Log.d(TAG, "registerApp " + id);
                registeredId = id;
                return true;
            }

            @Override
            public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
                if (intent == null || handler == null || !intent.hasExtra(EXTRA_ERR_CODE)) {
                    return false;
                }
                BaseResp resp = new BaseResp();
                resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, 0);
                Log.d(TAG, "handleIntent errCode=" + resp.errCode);
                handler.onResp(resp);
                return true;
            }

            @Override
            public boolean sendReq(BaseReq req) {
                String what = "";
                if (req instanceof SendMessageToWX.Req && ((SendMessageToWX.Req) req).message != null) {
                    SendMessageToWX.Req r = (SendMessageToWX.Req) req;
                    what = " scene=" + r.scene + " title=" + r.message.title + " description=" + r.message.description
                            + (r.message.mediaObject instanceof WXWebpageObject
                                    ? " url=" + ((WXWebpageObject) r.message.mediaObject).webpageUrl : "");
                }
                Log.d(TAG, "sendReq app=" + (registeredId != null ? registeredId : appId)
                        + " transaction=" + (req == null ? null : req.transaction) + what);
                sLastRequest = req;
                return req != null;
            }
        };
    }

    public static BaseReq getLastRequest() {
        return sLastRequest;
    }
}
