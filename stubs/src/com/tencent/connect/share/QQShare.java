// Stand-in for the QQ SDK's QQShare: no QQ app is reached. shareToQQ logs the share bundle,
// keeps a copy (QQShare.getLastParams() lets a test read title, summary, targetUrl, imageUrl)
// and answers the listener with onComplete(the bundle).
package com.tencent.connect.share;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;

public class QQShare {

    private static Bundle sLastParams;
    private final Tencent.QQToken token;

    public QQShare(Context context, Tencent.QQToken token) {
        this.token = token;
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        Log.d("QQShare", "shareToQQ app=" + token.getAppId() + " " + params);
        sLastParams = new Bundle(params);
        if (listener != null) {
            listener.onComplete(sLastParams);
        }
    }

    public static Bundle getLastParams() {
        return sLastParams;
    }
}
