/*
 * Shows mall web pages in a pull-to-refresh web view, starting from the URL in the "actionurl"
 * extra, and turns some page URLs into native screens. Page-start and page-finish callbacks from
 * WebWVCallBack keep currentUrl up to date and show or hide the contacts, share and search
 * controls for each page. goBack, the share dialog, the contacts screen, login handling and
 * onResume all read that shared currentUrl. init has to run before setListener and initData,
 * because they use the views and share API it sets up. processLogic then posts the first page load
 * through the handler.
 */
package com.elretor.distribution.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewStub;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elretor.distribution.AppApplication;
import com.elretor.distribution.R;
import com.elretor.distribution.common.ActionIntent;
import com.elretor.distribution.common.GlobalCache;
import com.elretor.distribution.engine.IWebViewError;
import com.elretor.distribution.im.ui.activity.ContactsActivity;
import com.elretor.distribution.ui.BaseActivity;
import com.elretor.distribution.ui.dialog.FileChooserDialog;
import com.elretor.distribution.ui.dialog.ShareDialog;
import com.elretor.distribution.utils.ParseHtmlHelper;
import com.elretor.distribution.utils.PhotoUtils;
import com.elretor.distribution.utils.PicUtils;
import com.elretor.distribution.utils.PromptManager;
import com.elretor.distribution.utils.SharedPeferencesUtils;
import com.elretor.distribution.utils.UrlUtils;
import com.elretor.distribution.utils.WebViewUtils;
import com.elretor.distribution.widget.MyWebView;
import com.elretor.distribution.widget.refresh.PullToRefreshBase;
import com.elretor.distribution.widget.refresh.PullToRefreshWebView;
import com.elretor.distribution.wxapi.WXEntryActivity;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;

public class WebActivity extends BaseActivity implements View.OnClickListener, TextView.OnEditorActionListener, IWebViewError, IWeiboHandler.Response {

    /**
     * Pending file-chooser callbacks: one takes a single Uri, the other a Uri array. They are
     * static so code outside this activity can set them. refreshFileChooser answers whichever is
     * set and then nulls it, so each request gets one answer.
     */
    public static ValueCallback<Uri> mUploadMessage;
    public static ValueCallback<Uri[]> mUploadMessageAbove;

    private RelativeLayout rl_web;
    private ImageButton ib_back;
    private TextView tv_title;
    private RelativeLayout titleLayout;
    private PullToRefreshWebView pullToRefreshWebView;
    private MyWebView webview;
    private RelativeLayout rl;
    private ImageButton ib_right;
    private ImageButton ib_search;
    private ImageButton ib_contacts;
    private RelativeLayout rl_search_box;
    private EditText et_search;

    /**
     * Public and read only by loadPushUrl; nothing in this class assigns it.
     */
    public String pushUrl;
    /**
     * Comes from the launching intent and is loaded when the START_LOAD_URL message arrives; a
     * missing extra leaves it null.
     */
    private String urlStart;
    /**
     * Always trimmed on assignment. It is updated both when a URL is intercepted and when a page
     * starts. It drives goBack, the share URL fallback, the contacts store id, reloading after
     * login and onResume.
     */
    private String currentUrl;
    /**
     * The last title setTitle accepted; getShareTitle falls back to it.
     */
    private String currentTitl;
    private ViewStub vs_loading;
    private ViewStub vs_error;
    private Button btn_refresh;


    /**
     * Created in init; setListener passes the launching intent to it, so init must run first.
     */
    private IWeiboShareAPI mWeiboShareAPI = null;
    /**
     * Share fields are overwritten by the page parse in onPageFinished. When a field is empty, its
     * getter in initShareDialog fills it with a fallback.
     */
    private String shareTitle;

    private String shareImageUrl;

    private String shareContent;

    private ShareDialog shareDialg;
    private String shareUrl;
    /**
     * The URL last reloaded after a login result; a second result for the same URL does not load
     * it again.
     */
    private String urlTemp = "";

    private boolean isCheckLogin = true; // 解决登录返回，重复刷新页面
    /**
     * Handler message codes; the handler treats any other code, such as the 0 posted by
     * dismissLoading, as "hide the loader".
     */
    private final int CHECK_LOGIN = 110;
    private final int START_LOAD_URL = 111;

    @Override
    protected int getContentViewId() {
        return R.layout.activity_web;
    }

    @Override
    protected void init() {
        // pullToRefreshWebView is only the wrapper; the MyWebView inside it is fetched in
        // initData.
        rl_web = (RelativeLayout) findViewById(R.id.rl_web);
        ib_back = (ImageButton) findViewById(R.id.ib_back);
        tv_title = (TextView) findViewById(R.id.tv_title);
        titleLayout = (RelativeLayout) findViewById(R.id.titleLayout);
        pullToRefreshWebView = (PullToRefreshWebView) findViewById(R.id.webview);
        rl = (RelativeLayout) findViewById(R.id.rl);
        ib_right = (ImageButton) findViewById(R.id.ib_right);
        ib_search = (ImageButton) findViewById(R.id.ib_search);
        ib_contacts = (ImageButton) findViewById(R.id.ib_contacts);

        rl_search_box = (RelativeLayout) findViewById(R.id.rl_search_box);
        et_search = (EditText) findViewById(R.id.et_search);

        urlStart = getIntent().getStringExtra("actionurl");

        mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(this, "YOUR_WEIBO_APP_KEY");
    }

    @Override
    protected void setListener() {
        ib_back.setOnClickListener(this);
        ib_right.setOnClickListener(this);
        ib_search.setOnClickListener(this);
        ib_contacts.setOnClickListener(this);

        // If the launching intent carries a share response, onResponse runs, and it finishes this
        // activity.
        mWeiboShareAPI.handleWeiboResponse(getIntent(), WebActivity.this);

        et_search.setOnEditorActionListener(this);
    }

    @Override
    protected void initData() {
        // The clients get this activity and the error callback, so a failed load can reach
        // showErrorPage through IWebViewError.
        webview = pullToRefreshWebView.getRefreshableView();
        webview.setCallBack(new WebWVCallBack());
        webview.myChromeClient.setActivity(this);
        webview.myWebViewClient.setActivity(this);
        webview.myWebViewClient.setErrorCallBack(this);

        initShareDialog();
    }

    private void initShareDialog() {
        // Each getter stores its fallback into the field when the field is empty, so the fallback
        // sticks until a page parse overwrites it. Example: with no parsed share URL and
        // currentUrl set to a store page, the first getShareUrl call saves and returns that store
        // URL, and later calls keep returning it.
        shareDialg = new ShareDialog(this, new ShareDialog.ShareDataListener() {
            @Override
            public String getShareTitle() {
                if (TextUtils.isEmpty(shareTitle)) {
                    shareTitle = currentTitl;
                }
                return shareTitle;
            }

            @Override
            public String getShareImage() {
                if (TextUtils.isEmpty(shareImageUrl)) {
                    shareImageUrl = "http://img.mall.example/assets/144.png";
                }
                return shareImageUrl;
            }

            @Override
            public String getShareContent() {
                if (TextUtils.isEmpty(shareContent)) {
                    shareContent = "亲，我在优选商城上发现了一家好店，快来看看吧!";
                }
                return shareContent;
            }

            @Override
            public String getShareUrl() {
                if (TextUtils.isEmpty(shareUrl)) {
                    shareUrl = currentUrl;
                }
                return shareUrl;
            }
        });
    }

    @Override
    protected void processLogic() {
        // The start URL is loaded 100 ms later, through the handler rather than directly. The
        // long-click listener returns true, which consumes every long press on the page.
        handler.sendEmptyMessageDelayed(START_LOAD_URL, 100);
        webview.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                // return true代表让系统不再处理长按
                return true;
            }
        });

    }

    /**
     * Does nothing until initData has set webview, or while pushUrl is empty.
     */
    public void loadPushUrl() {
        if (webview != null) {
            if (!TextUtils.isEmpty(pushUrl)) {
                webview.loadUrl(pushUrl);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // btn_refresh only gets this listener once showErrorPage has inflated the error layout.
        switch (v.getId()) {
            case R.id.ib_contacts:
                showConstactLists();
                break;
            case R.id.ib_back:
                goBack();
                break;
            case R.id.ib_right:
                if (shareDialg == null) {
                    initShareDialog();
                }
                shareDialg.show();
                break;
            case R.id.ib_search:
                toSearch();
                break;
            case R.id.btn_refresh:
                refresh();
                break;
            default:
                break;
        }
    }

    /**
     * With no network it only shows a toast and leaves the error page up. Otherwise it reloads,
     * and showLoading also hides the error page.
     */
    private void refresh() {
        if (!PromptManager.isNetworkAvailable(WebActivity.this)) {
            showToastShort("网络未连接");
        } else {
            webview.reload();
            showLoading();
            dismissErrorPage();
        }
    }


    private void dismissErrorPage() {
        if (vs_error != null) {
            vs_error.setVisibility(View.GONE);
        }
    }

    private void toSearch() {
        Intent intent = new Intent(this, SearchActivity.class);
        intent.putExtra("whichpage", ActionIntent.WEB);
        startActivity(intent);
        pageSwitch();
    }

    /**
     * The button is disabled and a loading dialog is shown to block repeat taps; both branches
     * turn them back. Login state comes from the "isLogined" preference, which defaults to false,
     * so a missing value sends the user to WXEntryActivity.
     */
    private void showConstactLists() {
        showLoadingDialog();
        ib_contacts.setClickable(false);
        boolean isLogined = SharedPeferencesUtils.getBoolean(this, "isLogined", false);
        if (!isLogined) {
            Intent i = new Intent(this, WXEntryActivity.class);
            i.putExtra("whichpage", ActionIntent.WEB);
            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(i);
            pageSwitch();
            ib_contacts.setClickable(true);
            dismissLoadingDialog();
        } else {
            toContactsActivity();
        }
    }

    private void toContactsActivity() {
        Intent i = new Intent(this, ContactsActivity.class);
        // The store id is the "id" entry that UrlUtils.parseUrl returns for the current page URL.
        String shop_id = parseShareUrl(currentUrl);
        i.putExtra("store_id", shop_id);
        startActivity(i);
        pageSwitch();
        ib_contacts.setClickable(true);
        dismissLoadingDialog();
    }

    /**
     * Order of checks: no web history finishes the screen. The cashier page jumps to the
     * all-orders tab of MainActivity. A payment page, matched case-insensitively, jumps to the
     * orders tab. Any other page uses the step that WebViewUtils computes.
     */
    private void goBack() {
        boolean canGoBack = webview.canGoBack();
        if (canGoBack) {
            PromptManager.hideKeyboard(webview, this);
            if (!TextUtils.isEmpty(currentUrl) && currentUrl.contains("/mallapp/cashier/paywc")) {
                Intent intent = new Intent(this, MainActivity.class);
                intent.putExtra("whichpage", ActionIntent.FRAGMENT_MY);
                intent.putExtra("detail_page", ActionIntent.DETAIL_PAGE_ALL_ORDER);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                pageSwitch();
            } else if (!TextUtils.isEmpty(currentUrl) && currentUrl.toLowerCase().contains("http://mall.example/mallapp/individual/payment")) {
                Intent intent = new Intent(this, MainActivity.class);
                intent.putExtra("whichpage", ActionIntent.FRAGMENT_MY);
                intent.putExtra("detail_page", ActionIntent.DETAIL_PAGE_ORDER);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            } else {
                int step = WebViewUtils.getGoBackStep(webview);
                // Reads the field currentUrl. The local declared below hides it from that point
                // on.
                if (currentUrl.contains("http://mall.example/mallapp/union/lists?") && step > 0 && WebViewUtils.getFirstUrl(webview).toLowerCase().contains("union")) {

                    finish();
                    pageSwitch();
                    return;
                }
                // Taken from the web view's own history, so it can differ from the field of the
                // same name.
                String currentUrl = WebViewUtils.getCurrentUrl(webview);
                int currentIndex = WebViewUtils.getCurrentIndex(webview);
                // The goods-management page is reloaded before the back step is applied.
                if (!TextUtils.isEmpty(currentUrl) && currentUrl.contains("http://mall.example/mallapp/goodsmanage")) {
                    webview.reload();
                }
                if (GlobalCache.isDebug) {
                    showToastShort(currentUrl + " ---- " + step);
                }
                // Finishes once the step would reach past the first history entry. Example: at
                // index 2 (three entries), step -3 gives 3 >= 3, so the screen finishes; step -2
                // gives 2 < 3, so it goes back.
                if (Math.abs(step) >= Math.abs((currentIndex + 1))) {
                    finish();
                    pageSwitch();
                } else if (!TextUtils.isEmpty(currentUrl) && WebViewUtils.isFinish(webview, currentUrl)) {
                    finish();
                    pageSwitch();
                } else {
                    // A zero or positive step becomes -1, so this branch always moves back one
                    // entry at least. Example: step 0 becomes -1.
                    if (step >= 0) {
                        step = -1;
                    }
                    webview.goBackOrForward(step);
                    // The title is read right after the navigation call; setTitle ignores it if it
                    // is empty or the fixed error-page title.
                    String backTitle = WebViewUtils.getBackTitle(webview);
                    setTitle(backTitle);
                }
            }
        } else {
            finish();
            pageSwitch();
        }
    }

    private void setTitle(String title) {
        // Rejecting empty titles and that one error-page title keeps the last good title on screen
        // and in currentTitl.
        if (!TextUtils.isEmpty(title) && !title.equals("找不到网页")) {
            tv_title.setText(title);
            currentTitl = title;
        }
    }

    private class WebWVCallBack implements MyWebView.WVCallBack {

        /**
         * Returns false for "finish=1" URLs, which close the screen with a toast, and for
         * payment and purchase-list URLs, which open natively. All other URLs return true,
         * including the payment-complete URLs that also open MainActivity.
         */
        @Override
        public boolean onLoadUrl(String url) {
            // Stays false for the finish and purchase-list cases. Only the final else branch sets
            // it to true.
            boolean passLoad = false;
            if (url.contains("finish=1")) {
                showToastShort("修改成功!");
                finish();
                pageSwitch();
            } else {
                // Runs before currentUrl changes. currentUrl is then updated even for URLs that go
                // on to open native screens below.
                WebViewUtils.isShowInput(webview, WebActivity.this, url);

                currentUrl = url.trim();

                if (WebViewUtils.isToPay(url)) {
                    // The title bar is hidden before PayActivity starts.
                    titleLayout.setVisibility(View.GONE);
                    // The cashier page opens in PayActivity instead of here.
                    Intent payIntent = new Intent(WebActivity.this, PayActivity.class);
                    payIntent.putExtra("actionurl", url);
                    startActivity(payIntent);
                    pageSwitch();
                    return false;
                }
                // The purchase list opens natively; passLoad stays false.
                if (WebViewUtils.toPurchaseListActivity(url)) {
                    Intent intent = new Intent(WebActivity.this, PurchaseListActivity.class);
                    startActivity(intent);
                    pageSwitch();
                } else {
                    if (!TextUtils.isEmpty(url)) {
                        // 支付完成处理
                        if (url.contains("http://mall.example/mallapp/individual/orderall") || url.contains("http://mall.example/mall/user/pay")) {
                            Intent intent = new Intent(WebActivity.this, MainActivity.class);
                            intent.putExtra("whichpage", ActionIntent.FRAGMENT_MY);
                            intent.putExtra("detail_page", ActionIntent.DETAIL_PAGE_ALL_ORDER);
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
                            pageSwitch();
                        }
                    }
                    passLoad = true;
                }

            }
            return passLoad;
        }

        @Override
        public void onGetTitle(String title) {
            setTitle(title);
        }

        @Override
        public void onPageStarted(WebView view, String url) {
            // Buttons are only hidden here and only shown in onPageFinished. Each page therefore
            // starts without them and shows the ones its URL allows once it has loaded.
            currentUrl = url.trim();
            WebViewUtils.checkPullToRefresh(pullToRefreshWebView, url);
            // The loader appears only when no pull gesture is under way (state RESET) and the
            // network is up, so a pull-refresh does not show a second indicator.
            if (pullToRefreshWebView.getState() == PullToRefreshBase.State.RESET) {
                if (PromptManager.isNetworkAvailable(WebActivity.this)) {
                    showLoading();
                }
            }
            if (!WebViewUtils.showService(url)) {
                if (ib_contacts.getVisibility() == View.VISIBLE) {
                    ib_contacts.setVisibility(View.GONE);
                }
            }

            if (!WebViewUtils.showShare(url)) {
                if (ib_right.getVisibility() == View.VISIBLE) {
                    ib_right.setVisibility(View.GONE);
                }
            }

            if (!WebViewUtils.showSearch(url)) {
                if (ib_search.getVisibility() == View.VISIBLE) {
                    ib_search.setVisibility(View.GONE);
                }
            }

            // Matches only this exact URL. Leaving the page clears the search text, hides the box
            // and closes the keyboard.
            if (!url.equals("http://mall.example/mallapp/goodsmanage")) {
                if (rl_search_box.getVisibility() == View.VISIBLE) {
                    et_search.setText("");
                    rl_search_box.setVisibility(View.GONE);
                    PromptManager.hideKeyboard2(et_search, WebActivity.this);
                }
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // The hide is delayed; see dismissLoading.
            dismissLoading();
            if (WebViewUtils.showService(url)) {
                ib_contacts.setVisibility(View.VISIBLE);
            }

            if (WebViewUtils.showShare(url)) {
                ib_right.setVisibility(View.VISIBLE);
                // The page is parsed for share data, and onShare copies the results into the
                // fields the share dialog getters read.
                ParseHtmlHelper parseHtmlHelper = new ParseHtmlHelper(new ParseHtmlHelper.ParseHtmlListener() {

                    @Override
                    public void onShare(String shareTitle, String shareImage, String shareContent, String shareUrl) {
                        WebActivity.this.shareTitle = shareTitle;
                        WebActivity.this.shareImageUrl = shareImage;
                        WebActivity.this.shareContent = shareContent;
                        WebActivity.this.shareUrl = shareUrl;
                    }
                });
                parseHtmlHelper.parseHtmlShare(url);
            }
            if (WebViewUtils.refreshCommission(url)) {
                // The goods id and commission parsed from the page go out in an app-wide broadcast
                // with a custom action, sent through the application context.
                ParseHtmlHelper p = new ParseHtmlHelper(new ParseHtmlHelper.ParseHtmlCommissionListener() {

                    @Override
                    public void onCommission(String goodsId, String commission) {
                        Intent commissionIntent = new Intent();
                        commissionIntent.setAction("android.intent.action.PurchaseListReceiver");
                        commissionIntent.putExtra("purchase_info_goodid", goodsId);
                        commissionIntent.putExtra("purchase_info_commission", commission);
                        AppApplication.getContext().sendBroadcast(commissionIntent);
                    }
                });
                p.parseHtmlCommission(url);
            }

            if (WebViewUtils.showSearch(url)) {
                ib_search.setVisibility(View.VISIBLE);
            }
            // Exact match again, the same rule onPageStarted uses to hide the box.
            if (url.equals("http://mall.example/mallapp/goodsmanage")) {
                rl_search_box.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onProgress(WebView view, int newProgress) {

        }
    }

    @Override
    public void onResponse(BaseResponse baseResp) {
        // Codes 0, 1 and 2 each show their own toast, and any other code shows none. The activity
        // finishes in every case.
        switch (baseResp.errCode) {
            case 0:
                showToastShort("分享成功");
                break;
            case 1:
                showToastShort("取消分享");
                break;
            case 2:
                showToastShort("分享失败");
                break;
        }
        finish();
        pageSwitch();
    }

    /**
     * The first call inflates the stub and wires the retry button; later calls only make it
     * visible. dismissErrorPage tests vs_error for null because it stays null until this first
     * call.
     */
    @Override
    public void showErrorPage() {
        if (vs_error == null) {
            vs_error = (ViewStub) findViewById(R.id.vs_error);
            vs_error.inflate();
            btn_refresh = (Button) findViewById(R.id.btn_refresh);
            btn_refresh.setOnClickListener(this);
        } else {
            vs_error.setVisibility(View.VISIBLE);
        }
    }

    private String parseShareUrl(String shareUrl) {
        return UrlUtils.parseUrl(shareUrl).get("id");
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean passKeyDown = false;
        // Only the first press of back is routed to goBack and consumed; repeat events from a held
        // key go to the superclass.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
            goBack();
            passKeyDown = true;
        } else {
            passKeyDown = super.onKeyDown(keyCode, event);
        }
        return passKeyDown;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Both handlers run on every result: the file chooser first, then the login check.
        refreshFileChooser(requestCode, resultCode, data);

        handleLogin(data, resultCode);
    }


    private void handleLogin(Intent data, int resultCode) {
        if (data != null) {
            // Defaults to -1 when the extra is absent, which never matches.
            int goBackIndex = data.getIntExtra("logined_goback", -1);
            if (isCheckLogin) {
                // Only the pair 11111 and result code 31 triggers a reload. urlTemp is updated
                // even when currentUrl is empty.
                if (11111 == goBackIndex && resultCode == 31) {
                    // Further login results are ignored for half a second, until CHECK_LOGIN.
                    isCheckLogin = false;
                    handler.sendEmptyMessageDelayed(CHECK_LOGIN, 500);
                    if (!TextUtils.isEmpty(currentUrl)) {
                        if (!currentUrl.equals(urlTemp)) {
                            webview.loadUrl(currentUrl);
                        }
                    }
                    urlTemp = currentUrl;
                }
            }
        }
    }

    /**
     * Returns at once when no chooser is pending. Any non-OK result answers both callbacks with
     * null, which lets the page's file input work again.
     */
    private void refreshFileChooser(int requestCode, int resultCode, Intent data) {
        try {
            if (!(mUploadMessage == null && mUploadMessageAbove == null)) {
                if (resultCode != RESULT_OK) {
                    if (mUploadMessageAbove != null) {
                        mUploadMessageAbove.onReceiveValue(null);
                        mUploadMessageAbove = null;
                    }
                    if (mUploadMessage != null) {
                        mUploadMessage.onReceiveValue(null);
                        mUploadMessage = null;
                    }
                } else {
                    Uri resultUri = null;
                    // A camera photo's Uri comes from the PhotoUtils instance. The single-Uri
                    // callback wins when both are set.
                    if (requestCode == FileChooserDialog.FILECHOOSER_RESULTCODE_PHOTO) {
                        resultUri = PhotoUtils.getInstance(this).getUri();
                        if (mUploadMessage != null) {
                            mUploadMessage.onReceiveValue(resultUri);
                            mUploadMessage = null;
                        } else if (mUploadMessageAbove != null) {
                            Uri[] results = new Uri[]{resultUri};
                            mUploadMessageAbove.onReceiveValue(results);
                            mUploadMessageAbove = null;
                        }

                    } else if (requestCode == FileChooserDialog.FILECHOOSER_RESULTCODE_ALBUM) {
                        if (data != null) {
                            // From Lollipop on, the picked content Uri is used directly; older
                            // versions resolve a path through PicUtils and parse it.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                resultUri = data.getData();
                            } else {
                                String path = PicUtils.getAlbumPath(this, data);
                                resultUri = Uri.parse(path);
                            }
                            if (mUploadMessage != null) {
                                mUploadMessage.onReceiveValue(resultUri);
                                mUploadMessage = null;
                            } else if (mUploadMessageAbove != null) {
                                Uri[] results = new Uri[]{resultUri};
                                mUploadMessageAbove.onReceiveValue(results);
                                mUploadMessageAbove = null;
                            }
                        }

                    }
                }
            }
        } catch (Exception e) {
            // Any exception is printed and otherwise ignored.
            e.printStackTrace();
        }
    }

    /**
     * The loader stub is inflated on first use and shown on later calls; showing it also hides the
     * error page.
     */
    private void showLoading() {
        if (vs_loading == null) {
            vs_loading = (ViewStub) findViewById(R.id.vs_loading);
            vs_loading.inflate();
        } else {
            vs_loading.setVisibility(View.VISIBLE);
        }
        dismissErrorPage();
    }

    /**
     * Runs on the looper of the thread that built the activity. vs_loading is non-null when code 0
     * arrives, because dismissLoading only posts that code after checking it.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == CHECK_LOGIN) {
                isCheckLogin = true;
            } else if (msg.what == START_LOAD_URL) {
                webview.loadUrl(urlStart);
            } else {
                vs_loading.setVisibility(View.GONE);
            }
        }
    };

    private void dismissLoading() {
        if (vs_loading != null) {
            // The loader stays up for one more second after the page finishes.
            handler.sendEmptyMessageDelayed(0, 1000);
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        boolean pass=false;
        // Only the search IME action is consumed; the keyboard closes before the query runs.
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(et_search.getWindowToken(), 0);
            getSearch();
            pass=true;
        }
        return pass;
    }

    private void getSearch() {
        String key = et_search.getText().toString().trim();
        if (!TextUtils.isEmpty(key)) {
            // The trimmed keyword is URL-encoded. Example: "red shoes" becomes "red%20shoes".
            webview.loadUrl("http://mall.example/mallapp/store/search?keyword=" + Uri.encode(key));
        } else {
            showToastShort("请输入关键字");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (webview != null) {
            if (!TextUtils.isEmpty(currentUrl)) {
                // The payment page is reloaded every time the activity resumes, such as on
                // returning from PayActivity.
                if (currentUrl.contains("http://mall.example/mallapp/individual/payment")) {
                    webview.reload();
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pending messages are dropped first, so a delayed load or hide cannot touch the destroyed
        // web view.
        handler.removeCallbacksAndMessages(null);
        webview.clearHistory();
        webview.clearCache(true);
        webview.destroy();
    }
}
