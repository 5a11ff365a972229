/*
 * Hosts four tabs (home, shop, purchase, my) as fragments in one container, created lazily and
 * afterwards shown or hidden, never replaced. Shop and My require the persisted isLogined flag;
 * otherwise checkLogin sends the user to WXEntryActivity carrying the wanted tab. The starting tab
 * comes from intent extras through getSkipData, both at creation and in onNewIntent, and every
 * switch persists its tab so a later "no_logined" launch can reopen it. The activity also sets the
 * push agent by preference, connects the IM helper when logged in, relays unread counts from a
 * broadcast to the home fragment, and exits on a second back press within a second.
 */
package com.elretor.distribution.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.elretor.distribution.AppManager;
import com.elretor.distribution.R;
import com.elretor.distribution.common.ActionIntent;
import com.elretor.distribution.engine.IWebViewError;
import com.elretor.distribution.im.RongIMHelper;
import com.elretor.distribution.ui.BaseFragmentActivity;
import com.elretor.distribution.ui.fragment.HomeFragment;
import com.elretor.distribution.ui.fragment.MyFragment;
import com.elretor.distribution.ui.fragment.PurchaseFragment;
import com.elretor.distribution.ui.fragment.ShopFragment;
import com.elretor.distribution.utils.LogUtils;
import com.elretor.distribution.utils.SharedPeferencesUtils;
import com.elretor.distribution.wxapi.WXEntryActivity;
import com.umeng.message.PushAgent;
import com.umeng.message.UmengRegistrar;

public class MainActivity extends BaseFragmentActivity implements View.OnClickListener, IWebViewError {

    public static final String TAG = MainActivity.class.getSimpleName();
    private RadioGroup main_radio;
    private RadioButton rb_home, rb_shop, rb_purchase, rb_my;
    private FragmentManager fragmentManager;
    private HomeFragment homeFragment;
    private ShopFragment shopFragment;
    private PurchaseFragment purchaseFragment;
    private MyFragment myFragment;
    private Intent mIntent;
    private String actionUrl;
    /**
     * Tab constant taken from the "whichpage" extra, read with a default of 0 when absent.
     */
    private int whichPage;
    private UnReadMessageReceiver unReadMessageReceiver;

    private PushAgent mPushAgent;
    // set for one second after the first back press; a second press within it exits
    private volatile boolean isClicked = false;

    /**
     * Read from the "detail_page" extra on each getSkipData call, with -1 when the extra is
     * absent.
     */
    public int detailPage;

    @Override
    protected int getContentViewId() {
        return R.layout.activity_main;
    }

    @Override
    protected void init() {
        mPushAgent = PushAgent.getInstance(this);
        // Push stays on unless the "canPush" preference has been stored as false.
        boolean isPush = SharedPeferencesUtils.getBoolean(this, "canPush", true);
        LogUtils.i(TAG, "isPush : " + isPush);
        if (isPush) {
            mPushAgent.enable();
        } else {
            mPushAgent.disable();
        }

        fragmentManager = getSupportFragmentManager();

        main_radio = (RadioGroup) findViewById(R.id.main_radio);
        mIntent = getIntent();

        rb_home = (RadioButton) findViewById(R.id.rb_home);
        rb_shop = (RadioButton) findViewById(R.id.rb_shop);
        rb_purchase = (RadioButton) findViewById(R.id.rb_purchase);
        rb_my = (RadioButton) findViewById(R.id.rb_my);
    }

    @Override
    protected void setListener() {
        rb_home.setOnClickListener(this);
        rb_shop.setOnClickListener(this);
        rb_purchase.setOnClickListener(this);
        rb_my.setOnClickListener(this);
    }

    /**
     * Returns the stored login flag. When it is false, it launches WXEntryActivity with the
     * requested tab in "whichpage" and CLEAR_TOP, and the caller skips the switch.
     */
    private boolean checkLogin(int whichpage) {
        boolean isLogined = SharedPeferencesUtils.getBoolean(MainActivity.this, "isLogined", false);
        if (!isLogined) {
            Intent intent = new Intent(this, WXEntryActivity.class);
            intent.putExtra("whichpage", whichpage);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            pageSwitch();
        }
        return isLogined;

    }

    /**
     * Hides only the fragments created so far, so that after the switch exactly one fragment is
     * visible.
     */
    private void hideFragments(FragmentTransaction transaction) {
        if (homeFragment != null) {
            transaction.hide(homeFragment);
        }
        if (shopFragment != null) {
            transaction.hide(shopFragment);
        }

        if (purchaseFragment != null) {
            transaction.hide(purchaseFragment);
        }

        if (myFragment != null) {
            transaction.hide(myFragment);
        }
    }

    @Override
    protected void initData() {
        getSkipData();
    }

    @Override
    protected void processLogic() {

        String device_token = UmengRegistrar.getRegistrationId(this);
        LogUtils.i(TAG, "device_token:" + device_token);

        // The IM connection is made only for a logged-in session. Logging in later does not
        // reconnect from here.
        boolean isLogined = SharedPeferencesUtils.getBoolean(this, "isLogined", false);
        if (isLogined) {
            connectRongIM();
        }

        // Paired with the unregister in onDestroy.
        registerUnreadReceiver();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results are forwarded only to the My fragment, and only once it exists.
        if (myFragment != null)
            myFragment.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        // Home and Purchase switch at once, while Shop and My go through checkLogin first.
        switch (v.getId()) {
        case R.id.rb_home:
            changeTab(v.getId());
            break;
        case R.id.rb_shop:
            if (checkLogin(ActionIntent.FRAGMENT_SHOP)) {
                changeTab(v.getId());
            }

            break;
        case R.id.rb_purchase:
            changeTab(v.getId());
            break;
        case R.id.rb_my:
            if (checkLogin(ActionIntent.FRAGMENT_MY)) {
                changeTab(v.getId());
            }

            break;
        default:
            break;
        }
    }

    /**
     * Maps a tab constant to its radio id. Unmatched values change nothing, and the IM value opens
     * messages in an existing home fragment without switching tabs.
     */
    public void checkTab(int i) {
        if (i == ActionIntent.FRAGMENT_HOME)
            changeTab(R.id.rb_home);
        if (ActionIntent.FRAGMENT_SHOP == i)
            changeTab(R.id.rb_shop);
        if (ActionIntent.FRAGMENT_PURCHASE == i) {
            changeTab(R.id.rb_purchase);
        }
        if (ActionIntent.FRAGMENT_MY == i) {
            changeTab(R.id.rb_my);
        }
        if (ActionIntent.IM == i && null != homeFragment) {
            homeFragment.toMessage();
        }
    }

    @SuppressWarnings("static-access")
    private void changeTab(int id) {

        // All hides plus one add or show go into a single transaction, so the switch applies as
        // one step at commit.
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        hideFragments(transaction);
        switch (id) {
        case R.id.rb_home:
            main_radio.check(R.id.rb_home);
            // Lazy creation: the first visit adds the fragment, and later visits only show it, so
            // its state survives tab changes.
            if (homeFragment == null) {
                homeFragment = new HomeFragment();
                transaction.add(R.id.fl_content, homeFragment);
            } else {
                transaction.show(homeFragment);
            }

            saveChecked(ActionIntent.FRAGMENT_HOME);
            break;

        case R.id.rb_shop:
            main_radio.check(R.id.rb_shop);
            if (shopFragment == null) {
                shopFragment = new ShopFragment();
                transaction.add(R.id.fl_content, shopFragment);
            } else {
                transaction.show(shopFragment);
            }
            saveChecked(ActionIntent.FRAGMENT_SHOP);
            break;

        case R.id.rb_purchase:
            main_radio.check(R.id.rb_purchase);
            if (purchaseFragment == null) {
                purchaseFragment = new PurchaseFragment();
                transaction.add(R.id.fl_content, purchaseFragment);
            } else {
                // An existing purchase fragment is refreshed each time it is shown again, while a
                // new one is only added.
                purchaseFragment.refresh();
                transaction.show(purchaseFragment);
            }
            // Called on every switch to this tab, for a new fragment and a re-shown one alike.
            purchaseFragment.setShowBackBtn(false);
            saveChecked(ActionIntent.FRAGMENT_PURCHASE);
            break;
        case R.id.rb_my:
            main_radio.check(R.id.rb_my);
            if (myFragment == null) {
                myFragment = new MyFragment();
                transaction.add(R.id.fl_content, myFragment);
            } else {
                transaction.show(myFragment);
            }
            // Both calls run on every selection of the My tab, whether it was just added or
            // re-shown.
            myFragment.getNumber();
            myFragment.scrollTop();

            saveChecked(ActionIntent.FRAGMENT_MY);
            break;
        default:
            break;
        }
        // Allowing state loss lets the switch commit even after the state has been saved, for
        // instance when a new intent arrives while paused, at the cost of the change not being
        // restored.
        transaction.commitAllowingStateLoss();
    }

    /**
     * Persisted under "checkedTab" so that the "no_logined" path in getSkipData can restore the
     * last tab.
     */
    private void saveChecked(int i) {
        SharedPeferencesUtils.saveInt(this, "checkedTab", i);
    }

    private int getChecked() {
        return SharedPeferencesUtils.getInt(this, "checkedTab", 0);
    }

    private void connectRongIM() {
        // 融云聊天
        String token = SharedPeferencesUtils.getString(this, "im_token", "");
        RongIMHelper.connect(this, token);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The repeat count must be 0, so holding the key down counts as one press rather than
        // several.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            if (isClicked) {
                // 关闭程序
                AppManager.getInstance().AppExit();
            } else {
                showToastShort("再按一次退出程序");
                // Set here, on the UI thread, so a second press at once already sees it.
                isClicked = true;
                // The reset runs on a separate thread after one second, which is why isClicked is
                // volatile: the UI thread must see the change.
                new Thread(new Runnable() {

                    @Override
                    public void run() {
                        try {
                            Thread.sleep(1000);
                            isClicked = false;
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }).start();
            }
            // Consuming the event stops the default back handling from finishing the activity on
            // the first press.
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes getIntent return the new intent, so getSkipData reads the new extras
        // rather than those from launch.
        setIntent(intent);
        getSkipData();
    }

    private void getSkipData() {
        mIntent = getIntent();
        // When "no_logined" is 123 the stored tab is reopened. Any other value uses "whichpage"
        // and also captures "actionurl".
        int no_logined = mIntent.getIntExtra("no_logined", 0);
        detailPage = mIntent.getIntExtra("detail_page", -1);
        if (123 == no_logined) {
            checkTab(getChecked());
        } else {
            whichPage = mIntent.getIntExtra("whichpage", 0);
            actionUrl = mIntent.getStringExtra("actionurl");
            checkTab(whichPage);
        }
    }

    @Override
    public void showErrorPage() {

    }

    private void registerUnreadReceiver() {
        unReadMessageReceiver = new UnReadMessageReceiver();
        IntentFilter intentFilter = new IntentFilter();
        // The receiver listens for this custom action only. It is registered dynamically, so it
        // lives only as long as this activity.
        intentFilter.addAction("android.intent.action.UnReadMessageReceiver");
        registerReceiver(unReadMessageReceiver, intentFilter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (unReadMessageReceiver != null) {
            unregisterReceiver(unReadMessageReceiver);
        }
    }

    public class UnReadMessageReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null || intent.getExtras() == null) {
                return;
            }
            // The extra may be of any type because toString is used. For example, " 3 " becomes 3
            // and is passed on, while null, non-numeric or negative values are dropped.
            final Object unreadExtra = intent.getExtras().get("unread");
            if (unreadExtra == null) {
                return;
            }
            final String message = unreadExtra.toString().trim();
            int unread;
            try {
                unread = Integer.parseInt(message);
            } catch (NumberFormatException e) {
                return;
            }
            if (unread < 0) {
                return;
            }

            // Counts that arrive before the home tab has ever been shown are dropped, not stored.
            if (null != homeFragment) {
                homeFragment.showIMPrompt(unread);
            }
        }

    }
}
