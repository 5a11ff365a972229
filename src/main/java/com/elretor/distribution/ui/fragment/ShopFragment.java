/*
 * Shows the seller's shop dashboard: the shop name and round logo, an advertising banner, a grid
 * of management entries, and preview, share and purchase actions. Values cached in shared
 * preferences are shown at once in initData. processLogic then fetches the banner, and each
 * onResume fetches the shop info, writing the results back to the same preference keys for the
 * next launch. The share dialog's callbacks read the shop fields when the dialog asks for them, so
 * info refreshed in onResume reaches later shares without rebuilding the dialog. Grid taps are
 * mapped by position to web pages, native activities or the chat list.
 */
package com.elretor.distribution.ui.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elretor.distribution.AppApplication;
import com.elretor.distribution.R;
import com.elretor.distribution.common.API;
import com.elretor.distribution.common.ActionIntent;
import com.elretor.distribution.entities.ADEntity;
import com.elretor.distribution.entities.LoginEntity;
import com.elretor.distribution.entities.ShopEntity;
import com.elretor.distribution.ui.BaseFragment;
import com.elretor.distribution.ui.activity.AllianceActivity;
import com.elretor.distribution.ui.activity.PurchaseActivity;
import com.elretor.distribution.ui.activity.ShopManageActivity;
import com.elretor.distribution.ui.activity.WebActivity;
import com.elretor.distribution.ui.adapter.ShopManageAdapter;
import com.elretor.distribution.ui.dialog.ShareDialog;
import com.elretor.distribution.utils.AsyncImageLoader;
import com.elretor.distribution.utils.LoginUtils;
import com.elretor.distribution.utils.PicUtils;
import com.elretor.distribution.utils.SharedPeferencesUtils;
import com.elretor.distribution.utils.WebViewUtils;
import com.elretor.distribution.wxapi.WXEntryActivity;
import com.umeng.analytics.MobclickAgent;

import io.rong.imkit.RongIM;

/**
 * 分销商城-->店铺管理
 * 
 *
 */
public class ShopFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener {
    private RelativeLayout rl_preview;
    private RelativeLayout rl_share;
    private GridView gv;
    /**
     * Icon and label arrays are paired by index for the grid adapter; positions 10 and 11 hold 0
     * in both, and onItemClick has no case for them, so tapping them does nothing.
     */
    private int[] picIds = new int[] { R.mipmap.dp_shangpin, R.mipmap.dp_jiaoyi, R.mipmap.dp_dianpu, R.mipmap.dp_fenxiao,
            R.mipmap.dp_tongji, R.mipmap.dp_shouru, R.mipmap.dp_lianmeng, R.mipmap.dp_xiaoxi, R.mipmap.dp_kehu,
            R.mipmap.dp_qidai, 0, 0 };
    private int[] nameIds = new int[] { R.string.goods_manage, R.string.trade_manage, R.string.shop_manage,
            R.string.distribution_manage, R.string.shop_statistics, R.string.income_manage, R.string.alliance_expand,
            R.string.system_message, R.string.customer_message, R.string.expect, 0, 0 };
    private ShopManageAdapter adapter;
    private ImageView iv_ad;
    private ImageView iv_photo;
    private TextView tv_name;
    private LinearLayout ll_add;
    private String picUrl;
    private String adUrl;
    private ShareDialog shareDialog;
    private String shopName;
    private String shopLogo;
    private String shopUrl;

    /**
     * Fallback image for the logo; it is decoded again on each showShopLogo call.
     */
    private Bitmap defaultBitmap;


    @Override
    protected int getContentViewId() {
        return R.layout.fragment_shop;
    }

    @Override
    protected void init() {

        // All views are looked up through the host activity, so the fragment's layout must already
        // be attached to that activity when init runs.
        iv_photo = (ImageView) getActivity().findViewById(R.id.iv_photo);
        tv_name = (TextView) getActivity().findViewById(R.id.tv_name_shop);
        rl_preview = (RelativeLayout) getActivity().findViewById(R.id.rl_preview);
        rl_share = (RelativeLayout) getActivity().findViewById(R.id.rl_share);
        iv_ad = (ImageView) getActivity().findViewById(R.id.iv_ad);
        gv = (GridView) getActivity().findViewById(R.id.gv);
        ll_add = (LinearLayout) getActivity().findViewById(R.id.ll_add);

    }

    @Override
    protected void initData() {

        // The adapter is built here rather than in init, so it is recreated whenever initData
        // runs.
        adapter = new ShopManageAdapter(picIds, nameIds, getActivity());
        gv.setAdapter(adapter);
        //缓存中获取广告图图片地址
        picUrl = SharedPeferencesUtils.getString(getActivity(), "shop_ad_picurl", "");
        adUrl = SharedPeferencesUtils.getString(getActivity(), "shop_ad_url", "");
        shopName = SharedPeferencesUtils.getString(getActivity(), "shop_name", "");
        shopLogo = SharedPeferencesUtils.getString(getActivity(), "shop_logo", "");
        shopUrl = SharedPeferencesUtils.getString(getActivity(), "shop_url", "");

        // With no cached shop name, the logged-in user's name is shown and also used in the share
        // title.
        if(TextUtils.isEmpty(shopName)){
            LoginEntity baseUserInfo = LoginUtils.getInstance().getBaseUserInfo();
            shopName = baseUserInfo.result.uinfo.user_name;
        }
        tv_name.setText(shopName);

        showShopLogo(shopLogo);
        showAD(picUrl);

        //分享操作
        getShareDialog();

    }

    private void getShareDialog() {

        // The listener methods read the fields when the dialog calls them, not when the dialog is
        // built, so later updates to shopName, shopLogo and shopUrl are picked up.
        shareDialog = new ShareDialog(getActivity(), new ShareDialog.ShareDataListener() {
            @Override
            public String getShareTitle() {
                return shopName + "的店铺";
            }

            @Override
            public String getShareImage() {

                return shopLogo;
            }

            @Override
            public String getShareContent() {

                return "亲，我在微宝云分销上发现了一家好店，快来看看吧!";
            }

            @Override
            public String getShareUrl() {

                // The stored shop URL is passed through WebViewUtils before it is shared.
                return WebViewUtils.getShareUrl(shopUrl);
            }
        });

    }

    private void showAD(String picUrl){
        //显示广告图图片
        if (!TextUtils.isEmpty(picUrl)) {
            AsyncImageLoader.getInstance().loadBitmep(iv_ad, picUrl, new AsyncImageLoader.ImageCallback() {
                @Override
                public void imageLoaded(View iv, Bitmap result) {

                    // A failed load leaves the banner unchanged instead of clearing it.
                    if (result != null) {
                        ((ImageView) iv).setImageBitmap(result);
                    }
                }
            });
        }
    }

    private void showShopLogo(String shopLogo){

        // Decoded before the branch because both the empty-logo case and the failure paths of the
        // callback use it.
        defaultBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.head);

        //显示店铺logo
        if (TextUtils.isEmpty(shopLogo)) {
            iv_photo.setImageBitmap(PicUtils.toRoundBitmap(defaultBitmap));
        } else {
            AsyncImageLoader.getInstance().loadBitmep(iv_photo, shopLogo, new AsyncImageLoader.ImageCallback() {
                @Override
                public void imageLoaded(View iv, Bitmap result) {
                    try {
                        // A null bitmap or an error in rounding falls back to the rounded default
                        // head image, so the photo view never stays on a half-loaded state.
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
    protected void setListener() {

        rl_preview.setOnClickListener(this);
        rl_share.setOnClickListener(this);
        ll_add.setOnClickListener(this);
        iv_ad.setOnClickListener(this);
        gv.setOnItemClickListener(this);
    }

    @Override
    protected void processLogic() {

        // Request code 105. On success the new banner is shown and both addresses are cached for
        // the next initData; on failure the cached values stay in use.
        API.getShopAD(new API.ApiListener<ADEntity>() {
            @Override
            public void onApiSuccess(int requestCode, ADEntity adEntity) {
                String code = adEntity.code;
                if ("1".equals(code)) {
                    picUrl = adEntity.result.picurl;
                    adUrl = adEntity.result.url;
                    showAD(picUrl);
                    SharedPeferencesUtils.saveString(getActivity(), "shop_ad_picurl", picUrl);
                    SharedPeferencesUtils.saveString(getActivity(), "shop_ad_url", adUrl);
                }
            }

            @Override
            public void onApiFail(int requestCode) {
            }
        }, 105, ADEntity.class);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_preview:
                // The preview page address is built by appending the current user id to the mall
                // preview URL.
                String userid = LoginUtils.getInstance().getUserId();
                goWebActivity("http://mall.example/mallapp/index?share=1&sellid=" + userid);
                break;
            case R.id.rl_share:
                share();
                break;
            case R.id.iv_ad:
                //广告图
                toWebActivity();
                break;
            case R.id.ll_add:
                //进货
                purchase();
                break;
        }

    }

    //分享
    private void share() {

        shareDialog.show();
    }


    /*进货*/
    private void purchase() {
        Intent intent = new Intent(getActivity(), PurchaseActivity.class);
        startActivity(intent);
        pageSwitch();
    }

    /*打开广告图活动页面*/
    private void toWebActivity() {
        // The banner opens only if the cached or fetched address is non-empty; otherwise a "no ad"
        // toast is shown.
        if (!TextUtils.isEmpty(adUrl)) {
            Intent intent = new Intent(getActivity(), WebActivity.class);
            intent.putExtra("actionurl", adUrl);
            startActivity(intent);
            pageSwitch();
        } else {
            showToastShort("暂无广告");
        }

    }

    /*在 WebActivity 中打开网页*/
    private void goWebActivity(String url) {
        // Unlike the banner page, these pages also carry whichpage 1 to WebActivity.
        Intent intent = new Intent(getActivity(), WebActivity.class);
        intent.putExtra("actionurl", url);
        intent.putExtra("whichpage", 1);
        startActivity(intent);
        pageSwitch();
    }

    /**
     * 店铺管理 GridView 的 item
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // Grid positions follow the order of picIds and nameIds, so reordering those arrays means
        // updating these cases too.
        switch (position) {
            case 0:
                goWebActivity("http://mall.example/mallapp/goodsmanage");
                break;
            case 1:
                goWebActivity("http://mall.example/mallapp/individual/fxorder");
                break;
            case 2:
                Intent intent2 = new Intent(getActivity(), ShopManageActivity.class);
                startActivity(intent2);
                pageSwitch();
                break;
            case 3:
                goWebActivity("http://mall.example/mallapp/individual/fxtaking");
                break;
            case 4:
                goWebActivity("http://mall.example/mallapp/statistics/browse");
                break;
            case 5:
                goWebActivity("http://mall.example/mallapp/individual/fxmoney");
                break;
            case 6:
                Intent intent6 = new Intent(getActivity(), AllianceActivity.class);
                startActivity(intent6);
                pageSwitch();
                break;
            case 7:
                goWebActivity("http://mall.example/mallapp/collection/message/?type=1");
                break;
            case 8:
                //客户消息
                toMessage();

                break;
            case 9:
                showToastShort("敬请期待，亲！");
                break;
        }
    }

    /**
     * 打开客户消息页面，未登录时先去登录
     */
    private void toMessage(){

        // Login state comes from the "isLogined" preference. Without it the WeChat entry screen
        // opens with the shop page as its return target and clear-top set; with it the Rong chat
        // list opens, but only if the Rong instance is non-null.
        boolean isLogined = SharedPeferencesUtils.getBoolean(getActivity(), "isLogined", false);
        if (!isLogined) {
            Intent intent = new Intent(getActivity(), WXEntryActivity.class);
            intent.putExtra("whichpage", ActionIntent.FRAGMENT_SHOP);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            pageSwitch();
        } else {
            if (RongIM.getInstance() != null) {
                RongIM.getInstance().startConversationList(getActivity());
                pageSwitch();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("ShopFragment");

        // Runs on every resume with request code 106, keyed by the app's unique key, so the shop
        // info is refreshed each time the page comes back.
        API.getShopInfo(AppApplication.getUniqueKey(), 106, ShopEntity.class, new API.ApiListener<ShopEntity>() {
            @Override
            public void onApiSuccess(int requestCode, ShopEntity shopEntity) {
                String code = shopEntity.code;
                if("1".equals(code)){
                    shopName = shopEntity.result.storename;
                    shopLogo = shopEntity.result.storelogo;
                    shopUrl = shopEntity.result.storeurl;

                    // An empty store name falls back to the login user name; any error reading
                    // that name is printed and leaves the label as it was.
                    if(!TextUtils.isEmpty(shopName)){
                        tv_name.setText(shopName);
                    }else{
                        try{
                            LoginEntity baseUserInfo = LoginUtils.getInstance().getBaseUserInfo();
                            String user_name = baseUserInfo.result.uinfo.user_name;
                            tv_name.setText(user_name);
                        }catch (Exception e){
                            e.printStackTrace();
                        }

                    }
                    showShopLogo(shopLogo);

                    // The server values are cached even when empty, so an empty name sends the
                    // next initData to the login name fallback again.
                    SharedPeferencesUtils.saveString(getActivity(), "shop_name", shopName);
                    SharedPeferencesUtils.saveString(getActivity(), "shop_logo", shopLogo);
                    SharedPeferencesUtils.saveString(getActivity(), "shop_url", shopUrl);
                }
            }

            @Override
            public void onApiFail(int requestCode) {

            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        // Ends the Umeng page tracking started in onResume.
        MobclickAgent.onPageEnd("ShopFragment");
    }
}
