/*
 * Sets up the QQ, Qzone, Weibo and WeChat SDK clients that subclasses use to share. The
 * constructor keeps the Activity and runs the three init methods. The QQ objects are static and
 * built only once. The Weibo share API is static but rebuilt by each new helper. The WeChat API
 * and AuthInfo belong to each instance.
 */
package com.elretor.distribution.utils.module.loginandshare;

import android.app.Activity;

import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.tencent.connect.share.QQShare;
import com.tencent.connect.share.QzoneShare;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;

public abstract class BaseThirdHelper {

    /**
     * 微博分享接口
     */
    protected static IWeiboShareAPI mWeiboShareAPI = null;
    protected IWXAPI iwxAPI;
    /**
     * 腾讯
     */
    protected static Tencent mTencent;
    protected static QQShare mQQShare;
    protected static QzoneShare mQzoneShare;

    protected AuthInfo mAuthInfo;
    protected Activity act;


    public BaseThirdHelper(Activity act) {
        this.act = act;

        initQQ(act);
        initWeibo(act);

        initWechat(act);
    }


    private void initQQ(Activity context) {
        // The QQ and Qzone share objects take their token from mTencent, so it must exist first.
        // Once set, later helpers reuse all three objects, which were created with the first
        // Activity passed in.
        if (mTencent == null) {
            mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", context);
        }
        if (mQQShare == null) {
            mQQShare = new QQShare(context, mTencent.getQQToken());
        }
        if (mQzoneShare == null) {
            mQzoneShare = new QzoneShare(context, mTencent.getQQToken());
        }
    }

    private void initWeibo(Activity act) {


        mAuthInfo = new AuthInfo(act, "YOUR_WEIBO_APP_KEY",
                "http://sns.whalecloud.com/sina2/callback",
                "email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write");
        mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(act,
                "YOUR_WEIBO_APP_KEY");
        mWeiboShareAPI.registerApp();

    }

    private void initWechat(Activity act) {
        this.iwxAPI = WXAPIFactory.createWXAPI(act, "YOUR_WECHAT_APP_ID", false);
        this.iwxAPI.registerApp("YOUR_WECHAT_APP_ID");
    }

}
