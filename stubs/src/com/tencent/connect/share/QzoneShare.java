// Stand-in for the QQ SDK's QzoneShare: no QQ app is reached. shareToQzone logs the share bundle,
// keeps a copy (QzoneShare.getLastParams() lets a test read title, summary, targetUrl and the
// imageUrl list) and answers the listener with onComplete(the bundle).
package com.tencent.connect.share;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;

public class QzoneShare {

    private static Bundle sLastParams;
    private final Tencent.QQToken token;

    public QzoneShare(Context context, Tencent.QQToken token) {
        this.token = token;
    }

    public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
        Log.d("QzoneShare", "shareToQzone app=" + token.getAppId() + " " + params);
        sLastParams = new Bundle(params);
        if (listener != null) {
            listener.onComplete(sLastParams);
        }
    }

    public static Bundle getLastParams() {
        return sLastParams;
    }
}
