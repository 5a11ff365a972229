/*
 * Shop management screen that shows the store's name, logo and verification state, and links to
 * store web pages, a QR code dialog, a share dialog and the purchase screen. initData paints at
 * once from values cached in shared preferences (shop_name, shop_logo, shop_url and rzInfo).
 * onResume then requests fresh shop info (request 106) and verification status (request 103), and
 * each success writes back to that cache. The shopName, shopLogo and shopUrl fields are shared by
 * the cached load, the network fetch and the share dialog's callbacks. rzInfo sets how btn_rz
 * looks and whether tapping it fetches the status again or opens the verification page.
 */
package com.elretor.distribution.ui.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elretor.distribution.AppApplication;
import com.elretor.distribution.R;
import com.elretor.distribution.common.API;
import com.elretor.distribution.entities.CommonEntity;
import com.elretor.distribution.entities.LoginEntity;
import com.elretor.distribution.entities.ShopEntity;
import com.elretor.distribution.ui.BaseActivity;
import com.elretor.distribution.ui.dialog.EwmDialog;
import com.elretor.distribution.ui.dialog.ShareDialog;
import com.elretor.distribution.utils.AsyncImageLoader;
import com.elretor.distribution.utils.LoginUtils;
import com.elretor.distribution.utils.PicUtils;
import com.elretor.distribution.utils.SharedPeferencesUtils;
import com.elretor.distribution.utils.WebViewUtils;

public class ShopManageActivity extends BaseActivity implements View.OnClickListener{

    private ImageButton ib_back;
    private TextView tv_title;
    private ImageView iv_photo;

    private TextView tv_name;
    private Button btn_rz;
    private Button btn_into_shop;

    private RelativeLayout rl_setting;
    private RelativeLayout rl_ewm;
    private RelativeLayout rl_share;

    private LinearLayout ll_add;
    private LinearLayout ll_apply;

    /**
     * Verification status as cached or as last returned by the server. With nothing cached it
     * starts at -2: showSH matches no branch, so the button keeps its layout look, and a tap opens
     * the verification page because -2 is neither -1 nor 0.
     */
    private int rzInfo;
    /**
     * Decoded again from the head image on each showPortrait call, and used when there is no URL
     * or the load gives nothing usable.
     */
    private Bitmap defaultBitmap;

    /**
     * Filled first from the cache in loadShopInfo, then replaced by getShopInfo when the server
     * answers.
     */
    private String shopName;
    private String shopLogo;
    private String shopUrl;


    @Override
    protected int getContentViewId() {
        return R.layout.activity_shop_manage;
    }

    @Override
    protected void init() {
        ib_back = (ImageButton) findViewById(R.id.ib_back);
        tv_title = (TextView) findViewById(R.id.tv_title);
        iv_photo = (ImageView) findViewById(R.id.iv_photo);

        tv_name = (TextView) findViewById(R.id.tv_name);
        btn_rz = (Button) findViewById(R.id.btn_rz);
        btn_into_shop = (Button) findViewById(R.id.btn_into_shop);

        rl_setting = (RelativeLayout) findViewById(R.id.rl_setting);
        rl_ewm = (RelativeLayout) findViewById(R.id.rl_ewm);
        rl_share = (RelativeLayout) findViewById(R.id.rl_share);

        ll_add = (LinearLayout) findViewById(R.id.ll_add);
        ll_apply = (LinearLayout) findViewById(R.id.ll_apply);
    }

    @Override
    protected void setListener() {
        ib_back.setOnClickListener(this);
        btn_rz.setOnClickListener(this);
        btn_into_shop.setOnClickListener(this);
        rl_setting.setOnClickListener(this);
        rl_ewm.setOnClickListener(this);
        rl_share.setOnClickListener(this);
        ll_add.setOnClickListener(this);
        ll_apply.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        tv_title.setText("店铺管理");
        // The cached status and shop values are applied before any request goes out, so the screen
        // is filled right away. The requests that onResume sends then overwrite them.
        rzInfo = SharedPeferencesUtils.getInt(this, "rzInfo", -2);
        showSH(rzInfo);
        loadShopInfo();
    }

    /**
     * 从服务器获取店铺的数据
     */
    private void getShopInfo() {
        // The request code 106 is passed back unchanged. A failed request is ignored, so the
        // cached name and logo stay on screen.
        API.getShopInfo(AppApplication.getUniqueKey(), 106, ShopEntity.class, new API.ApiListener<ShopEntity>() {
            @Override
            public void onApiSuccess(int requestCode, ShopEntity shopEntity) {
                String code = shopEntity.code;
                if ("1".equals(code)) {
                    shopName = shopEntity.result.storename;
                    shopLogo = shopEntity.result.storelogo;
                    shopUrl = shopEntity.result.storeurl;
                    // With no store name the label falls back to the login user_name. Any
                    // exception while reading the login info is printed, and the label keeps its
                    // current text.
                    if (!TextUtils.isEmpty(shopName)) {
                        tv_name.setText(shopName);
                    } else {
                        try {
                            LoginEntity loginEntity = LoginUtils.getInstance().getBaseUserInfo();//获取登录信息
                            String user_name = loginEntity.result.uinfo.user_name;
                            tv_name.setText(user_name);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    // An empty logo keeps the current portrait here, while loadShopInfo resets
                    // it to the default image.
                    if (!TextUtils.isEmpty(shopLogo)) {
                        showPortrait(shopLogo);
                    }

                    //将数据保存起来
                    SharedPeferencesUtils.saveString(ShopManageActivity.this, "shop_name", shopName);
                    // The name, logo and URL are cached as received. loadShopInfo, showEWM and
                    // share read them on later visits.
                    SharedPeferencesUtils.saveString(ShopManageActivity.this, "shop_logo", shopLogo);
                    SharedPeferencesUtils.saveString(ShopManageActivity.this, "shop_url", shopUrl);
                }
            }
            @Override
            public void onApiFail(int requestCode) {}
        });
    }

    /**
     * 读取上次保存的店铺的数据
     */
    private void loadShopInfo() {
        // Missing keys come back as "". The three fields are set here, so share works even before
        // getShopInfo returns.
        shopName = SharedPeferencesUtils.getString(this, "shop_name", "");
        shopLogo = SharedPeferencesUtils.getString(this, "shop_logo", "");
        shopUrl = SharedPeferencesUtils.getString(this, "shop_url", "");
        //没有店铺名时使用用户名
        if (TextUtils.isEmpty(shopName)) {
            LoginEntity loginEntity = LoginUtils.getInstance().getBaseUserInfo();
            shopName = loginEntity.result.uinfo.user_name;
        }
        // If the login user_name is empty too, the label keeps its layout text.
        if (!TextUtils.isEmpty(shopName)) {
            tv_name.setText(shopName);
        }
        // Called even with an empty logo, so a shop with no cached logo shows the round default
        // head image.
        showPortrait(shopLogo);
    }
    /**
     * defaultBitmap is set before either path. The load callback falls back to it when the result
     * is null or drawing throws.
     */
    private void showPortrait(String url) {
        defaultBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.head);
        //没有图片地址时显示默认头像
        if (TextUtils.isEmpty(url)) {
            iv_photo.setImageBitmap(PicUtils.toRoundBitmap(defaultBitmap));
        } else {
            // The callback gets back the view passed in, iv_photo. A real bitmap is rounded by
            // PicUtils, and a null result or an exception shows the rounded default instead.
            AsyncImageLoader.getInstance().loadBitmep(iv_photo, url, new AsyncImageLoader.ImageCallback() {
                @Override
                public void imageLoaded(View iv, Bitmap result) {
                    try {
                        if (result == null) {
                            iv_photo.setImageBitmap(PicUtils.toRoundBitmap(defaultBitmap));
                        } else {
                            ((ImageView) iv).setImageBitmap(PicUtils.toRoundBitmap(result));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        iv_photo.setImageBitmap(PicUtils.toRoundBitmap(defaultBitmap));
                    }
                }
            });
        }
    }

    @Override
    protected void processLogic() {

    }


    private void getRZInfo() {
        // The response code string is parsed as the status number, shown at once and cached, so
        // the next initData shows it before any request. A failure leaves the current status.
        API.getUserAuthInfo(AppApplication.getUniqueKey(), 103, CommonEntity.class, new API.ApiListener<CommonEntity>() {
            @Override
            public void onApiSuccess(int requestCode, CommonEntity commonEntity) {
                rzInfo = Integer.parseInt(commonEntity.code);
                showSH(rzInfo);
                SharedPeferencesUtils.saveInt(ShopManageActivity.this, "rzInfo", rzInfo);//保存入缓存
            }

            @Override
            public void onApiFail(int requestCode) {

            }
        });
    }

    /**
     * 根据认证信息确定显示哪个样式
     * @param type
     */
    private void showSH(int type) {
        // Both -1 and 0 show the not-verified background with the failure text. Values 1 to 4 each
        // set an image background and clear the text. Any other value, such as the default -2,
        // leaves the button unchanged.
        if (-1 == type) {
            btn_rz.setBackgroundResource(R.mipmap.wrz_button);
            btn_rz.setText("获取失败");
        } else if (type == 0) {
            btn_rz.setBackgroundResource(R.mipmap.wrz_button);
            btn_rz.setText("获取失败");
        } else if (1 == type) {//未认证
            btn_rz.setBackgroundResource(R.mipmap.shenhe_button_wsh);
            btn_rz.setText("");
        } else if (2 == type) {//审核中
            btn_rz.setText("");
            btn_rz.setBackgroundResource(R.mipmap.shenhe_button_shz);
        } else if (3 == type) {//已认证
            btn_rz.setText("");
            btn_rz.setBackgroundResource(R.mipmap.shenhe_button_yrz);
        } else if (4 == type) {//未通过
            btn_rz.setText("");
            btn_rz.setBackgroundResource(R.mipmap.shenhe_button_wtg);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_into_shop:
                //进入店铺
                String loginid = LoginUtils.getInstance().getUserId();
                // The seller page URL is built by appending the current user id from LoginUtils as
                // the sellid query parameter.
                goWebActivity("http://shop.example/mallapp/index?share=1&sellid="+loginid);
                break;
            case R.id.btn_rz:
                // Example: a status of 0 fetches the status again and does not leave the screen,
                // while 3 opens the verification web page.
                if (rzInfo == -1 || rzInfo == 0) {
                    getRZInfo();
                }else {
                    goWebActivity("http://shop.example/mallapp/realname/index");
                }
                break;
            case R.id.rl_setting:
                goWebActivity("http://shop.example/mallapp/setstore");
                break;
            case R.id.rl_ewm:
                showEWM();
                break;
            case R.id.rl_share:
                share();
                break;
            case R.id.ll_add:

                purchase();
                break;
            case R.id.ll_apply:
                goWebActivity("http://shop.example/mallapp/user/tochangesell");
                break;
            case R.id.ib_back:
                finish();
                pageSwitch();
                break;
            default:
                break;
        }
    }

    private void showEWM() {
        /**
         * 这里调用的是EwmDialog
         */
        String url = SharedPeferencesUtils.getString(this, "shop_url", "");
        EwmDialog ewmDialog = new EwmDialog(this, url);
        ewmDialog.show();
    }

    private void purchase(){
        Intent intent = new Intent(this, PurchaseActivity.class);
        startActivity(intent);
        pageSwitch();
    }

    private void share() {
        // The callbacks read the fields when the dialog asks, so they use whatever getShopInfo set
        // last, or the cached values before that.
        ShareDialog shareDialog = new ShareDialog(this, new ShareDialog.ShareDataListener() {
            @Override
            public String getShareTitle() {
                // The title appends a fixed suffix to shopName as it is when the dialog asks for
                // it.
                return shopName + "的店铺";
            }

            @Override
            public String getShareImage() {
                return shopLogo;
            }

            @Override
            public String getShareContent() {
                return "亲，我在示例商城上发现了一家好店，快来看看吧!";
            }

            @Override
            public String getShareUrl() {
                // The stored store URL goes through WebViewUtils.getShareUrl before the dialog
                // shares it.
                return WebViewUtils.getShareUrl(shopUrl);
            }
        });
        shareDialog.show();
    }

    private void goWebActivity(String actionurl) {
        // Every store web page opens in WebActivity, with its URL in the "actionurl" extra.
        Intent intent = new Intent(this, WebActivity.class);
        intent.putExtra("actionurl", actionurl);
        startActivity(intent);
        pageSwitch();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Both requests go out on every resume, the first one too, so the cached values shown by
        // initData are replaced when each response arrives.
        getShopInfo();
        getRZInfo();
    }
}
