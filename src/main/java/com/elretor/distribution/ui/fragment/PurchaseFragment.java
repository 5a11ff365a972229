/*
 * Shows the purchase category browser: a list of top-level categories on the left and a grid of
 * their subcategories, with a header row that opens the product list for the selected top-level
 * category. init binds the views and creates the engine, and setListener and initData depend on
 * those fields. getCache first fills both lists from the local database, then getPurchaseList asks
 * the server and replaces the lists only when the server's version number is higher than the one
 * stored in shared preferences. The two lists are shared with the adapters and are changed in
 * place, followed by notifyDataSetChanged.
 */
package com.elretor.distribution.ui.fragment;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elretor.distribution.R;
import com.elretor.distribution.common.API;
import com.elretor.distribution.common.GlobalCache;
import com.elretor.distribution.engine.PurchaseComparator;
import com.elretor.distribution.engine.PurchaseEngine;
import com.elretor.distribution.entities.LevenEntity;
import com.elretor.distribution.entities.PurchaseEntity;
import com.elretor.distribution.ui.BaseFragment;
import com.elretor.distribution.ui.activity.PurchaseActivity;
import com.elretor.distribution.ui.activity.PurchaseListActivity;
import com.elretor.distribution.ui.activity.SearchActivity;
import com.elretor.distribution.ui.adapter.MainClassAdapter;
import com.elretor.distribution.ui.adapter.SecondClassAdapter;
import com.elretor.distribution.utils.SharedPeferencesUtils;
import com.elretor.distribution.widget.MyGridView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 进货
 *
 */

public class PurchaseFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener {

    private final String TAG = "PurchaseFragment";

    private ImageButton ib_back;
    private RelativeLayout ll_search_box;
    private ListView lv_main_class;
    private MyGridView gv_second_class;
    private RelativeLayout rl_first;

    private PurchaseEngine purchaseEngine;

    private MainClassAdapter mainAdapter;
    private SecondClassAdapter secondAdapter;

    private TextView tv_first;

    /**
     * The adapters are built on these exact list objects, so the code only clears and refills them
     * and never reassigns them after init.
     */
    private List<LevenEntity> listMain;
    private List<LevenEntity> listSecond;
    /**
     * Index of the top-level category that the header row opens; set on a left-list tap and reset
     * to 0 when a server refresh shrinks the list below the current selection.
     */
    private int selectItem = 0;

    /**
     * Read only in initData, so setShowBackBtn has to be called before initData runs to have any
     * effect.
     */
    private boolean isShowBackBtn;

    /**
     * Category version last stored in preferences; it is read before each request and compared
     * with the server's version in the response callback.
     */
    private int oldVersion;

    @Override
    protected int getContentViewId() {
        return R.layout.fragment_purchase;
    }

    @Override
    protected void init() {

        purchaseEngine = new PurchaseEngine(getActivity());

        listSecond = new ArrayList<>();
        listMain = new ArrayList<>();

        // The back button is looked up in the host activity's views, not in this fragment's
        // layout.
        ib_back = (ImageButton) getActivity().findViewById(R.id.ib_back);

        ll_search_box = (RelativeLayout) getView().findViewById(R.id.ll_search_box);
        lv_main_class = (ListView) getView().findViewById(R.id.lv_main_class);
        gv_second_class = (MyGridView) getView().findViewById(R.id.gv_second_class);
        tv_first = (TextView) getView().findViewById(R.id.tv_first);
        rl_first = (RelativeLayout) getView().findViewById(R.id.rl_first);


    }

    @Override
    protected void setListener() {

        ll_search_box.setOnClickListener(this);
        lv_main_class.setOnItemClickListener(this);
        gv_second_class.setOnItemClickListener(this);
        ib_back.setOnClickListener(this);
        rl_first.setOnClickListener(this);

    }

    @Override
    protected void initData() {

        if(isShowBackBtn){
            ib_back.setVisibility(View.VISIBLE);
        }else{
            ib_back.setVisibility(View.GONE);
        }
        //获取缓存中的分类信息
        getCache();
    }

    /**
     * Loads categories from the database and builds the adapters; getPurchaseList's callback uses
     * mainAdapter, so this has to run first.
     */
    private void getCache() {

        List<LevenEntity> mainListFromDB = purchaseEngine.getMainListFromDB();
        List<LevenEntity> secondListFromDB = null;
        if (mainListFromDB != null && mainListFromDB.size() > 0) {
            listMain.clear();
            listMain.addAll(mainListFromDB);
            // Only the first top-level category's subcategories are loaded, matching the selection
            // of 0 set at the end of this method.
            secondListFromDB = purchaseEngine.getSecondListFromDB(listMain.get(0));
        }
        if (secondListFromDB != null && secondListFromDB.size() > 0) {
            listSecond.clear();
            listSecond.addAll(purchaseEngine.getSecondListFromDB(listMain.get(0)));
            lv_main_class.setSelection(0);
        }
        // The adapters are created even when the database is empty, so later server data can fill
        // the same lists.
        mainAdapter = new MainClassAdapter(getActivity(), listMain);

        if (listMain != null && listMain.size() > 0) {
            tv_first.setText("进入" + listMain.get(0).getCate_name() + "频道");
        }

        secondAdapter = new SecondClassAdapter(getActivity(), listSecond);
        lv_main_class.setAdapter(mainAdapter);
        gv_second_class.setAdapter(secondAdapter);
        // Marks the first row as selected whether or not any rows exist.
        mainAdapter.setSelPos(0);
    }

    @Override
    protected void processLogic() {

        //请求网络分类数据
        getPurchaseList();
    }

    public void setShowBackBtn(boolean isShow){
        this.isShowBackBtn = isShow;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // Both views share this listener, so the parent's id tells a top-level tap from a
        // subcategory tap.
        switch (parent.getId()) {
            case R.id.lv_main_class:
                // Tapping the row that is already selected does nothing.
                if (position != mainAdapter.getSelPos()) {
                    if (listMain.size() > 0) {
                        selectItem = position;
                        List<LevenEntity> secondListFromDB = purchaseEngine.getSecondListFromDB(listMain.get(position));
                        // If the database returns null, the old subcategories stay on screen while
                        // the header switches to the new category.
                        if (secondListFromDB != null) {
                            listSecond.clear();
                            listSecond.addAll(secondListFromDB);

                        }
                        tv_first.setText("进入" + listMain.get(position).getCate_name() + "频道");
                        mainAdapter.notifyDataSetChanged();
                        secondAdapter.notifyDataSetChanged();
                        mainAdapter.setSelPos(position);
                        lv_main_class.setSelection(position);
                        lv_main_class.setSelected(true);
                    }
                }
                break;
            case R.id.gv_second_class:

                if(listSecond != null){
                    // Any exception from the lookup or from starting the activity is printed and
                    // swallowed, so the tap simply does nothing.
                    try{
                        String cate_id = listSecond.get(position).getCate_id();
                        goPurchaseListActivity(cate_id);
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_search_box:
                Intent intent2 = new Intent(getActivity(), SearchActivity.class);
                getActivity().startActivity(intent2);
                pageSwitch();
                break;
            case R.id.ib_back:
                goBack();
                break;
            case R.id.rl_first:
                // The size check keeps selectItem inside the list; with an empty list the header
                // tap does nothing.
                if (listMain != null && listMain.size() > selectItem) {
                    String selectId = listMain.get(selectItem).getCate_id();
                    goPurchaseListActivity(selectId);
                }
                break;
        }
    }

    /**
     * 交给 PurchaseActivity 处理回退
     */
    private void goBack() {

        // Going back is left to PurchaseActivity; in any other host activity the button does
        // nothing.
        if(getActivity() instanceof PurchaseActivity){
            ((PurchaseActivity)getActivity()).goBack();
        }
    }


    private void getPurchaseList() {

        oldVersion = SharedPeferencesUtils.getInt(getActivity(), "old_version_purchase", 0);
        // Request code 104; the response is parsed into a PurchaseEntity.
        API.getPurchase(new API.ApiListener<PurchaseEntity>() {
            @Override
            public void onApiSuccess(int requestCode, PurchaseEntity purchaseEntity) {
                String code = purchaseEntity.code;
                // A code of "1" marks success; anything else only shows a "no category data"
                // toast.
                if ("1".equals(code)) {
                    try {
                        String new_version = purchaseEntity.result.new_version;
                        // A non-numeric version throws here, and the catch then skips the update
                        // and the save. Example: stored 3 and server "5" refreshes the lists;
                        // stored 5 and server "5" keeps the current lists.
                        int newVersion = Integer.parseInt(new_version);
                        if (newVersion > oldVersion) {
                            List<LevenEntity> level_one = purchaseEntity.result.level_one;
                            List<LevenEntity> level_two = purchaseEntity.result.level_two;
                            if (level_one != null&& level_one.size() > 0) {
                                // 一级排序
                                Collections.sort(level_one, new PurchaseComparator());
                                // Saved to the database before the in-memory list changes, so
                                // getCache shows the same order next time.
                                purchaseEngine.saveMainListToDB(level_one);
                                listMain.clear();
                                listMain.addAll(level_one);
                                // A selection past the new list goes back to the first category;
                                // the header names the selected one.
                                if (mainAdapter.getSelPos() >= listMain.size()) {
                                    mainAdapter.setSelPos(0);
                                    selectItem = 0;
                                }
                                if (listMain != null && listMain.size() > 0) {
                                    tv_first.setText("进入" + listMain.get(mainAdapter.getSelPos()).getCate_name() + "频道");
                                }
                            }
                            if (level_two != null && level_two.size() > 0) {
                                // Subcategories are applied only when there is a top-level list,
                                // and only those of the currently selected category are loaded
                                // back from the database.
                                if (listMain.size() > 0) {
                                    Collections.sort(level_two, new PurchaseComparator());
                                    purchaseEngine.saveSecondListToDB(level_two);
                                    List<LevenEntity> secondListFromDB = purchaseEngine.getSecondListFromDB(listMain.get(mainAdapter.getSelPos()));
                                    listSecond.clear();
                                    listSecond.addAll(secondListFromDB);
                                }
                            }
                        }
                        // The adapters are notified even when the version was not newer.
                        mainAdapter.notifyDataSetChanged();
                        secondAdapter.notifyDataSetChanged();
                        // The server's version is stored even when it is not higher. Example:
                        // stored 5 and server 3 stores 3, so a later 4 would refresh again.
                        SharedPeferencesUtils.saveInt(getActivity(), "old_version_purchase", newVersion);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    showToastShort("没有分类信息");
                }
            }

            @Override
            public void onApiFail(int requestCode) {
                // Network failures show a toast only in debug builds; otherwise the cached data
                // stays on screen silently.
                if (GlobalCache.isDebug) {
                    showToastShort("进货信息获取失败");
                }
            }
        }, 104, PurchaseEntity.class);
    }



    //跳转到进货清单
    private void goPurchaseListActivity(String cateId) {
        Intent intent = new Intent(getActivity(), PurchaseListActivity.class);
        // An empty id leaves out the cate_id extra, so the list screen opens with no category.
        if (!TextUtils.isEmpty(cateId)) {
            intent.putExtra("cate_id", cateId);
        }
        getActivity().startActivity(intent);
        pageSwitch();
    }

    public void refresh() {

        // Reloads only when no top-level categories are loaded yet; a filled list makes this a
        // no-op.
        if (listMain != null && listMain.size() == 0) {
            //获取缓存中的分类信息
            getCache();
            //请求网络分类数据
            getPurchaseList();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Starts Umeng page tracking under this name; it pairs with onPageEnd in onPause.
        MobclickAgent.onPageStart("PurchaseFragment");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("PurchaseFragment");
    }
}
