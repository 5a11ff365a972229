/*
 * Runs a search screen that keeps up to ten recent keywords, saved as one comma-joined string
 * under the preference key "near_search". The list field holds them oldest first, while
 * NearSearchAdapter shows them newest first; its row clicks and delete buttons feed back into
 * getSearch and updateNearSearch. Each change to the history goes through updateNearSearch, which
 * redraws the list, resizes the ListView to fit and writes the string back. A submitted keyword
 * opens either a web search page or the purchase list, depending on the whichpage extra.
 */
package com.elretor.distribution.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.elretor.distribution.R;
import com.elretor.distribution.common.ActionIntent;
import com.elretor.distribution.ui.BaseActivity;
import com.elretor.distribution.utils.LogUtils;
import com.elretor.distribution.utils.SharedPeferencesUtils;

import java.util.ArrayList;
import java.util.List;

public class SearchActivity extends BaseActivity implements View.OnClickListener,TextView.OnEditorActionListener {
    public static final String LOGTAG = SearchActivity.class.getSimpleName();
    private ImageView iv_back;
    private Button btn_search;
    private EditText et_search;
    private ImageButton ib_delete;
    private ListView lv_near_search;
    // 最近搜索记录的集合
    private List<String> nearSearchLists;
    private NearSearchAdapter adapter;
    private Intent mIntent;
    private LinearLayout ll_delete_history;
    private int whichPage;
    private InputMethodManager imm;

    @Override
    protected int getContentViewId() {
        return R.layout.activity_search;
    }

    @Override
    protected void init() {
        nearSearchLists = new ArrayList<>();
        // The adapter wraps this same list object, so edits to nearSearchLists show up after
        // notifyDataSetChanged without handing it a new list.
        adapter = new NearSearchAdapter(nearSearchLists);
        iv_back = (ImageView) findViewById(R.id.iv_back);
        btn_search = (Button) findViewById(R.id.btn_message);
        et_search = (EditText) findViewById(R.id.et_search);
        ib_delete = (ImageButton) findViewById(R.id.ib_delete);
        lv_near_search = (ListView) findViewById(R.id.lv_near_search);
        ll_delete_history = (LinearLayout) findViewById(R.id.ll_delete_history);
        //获取软键盘管理类
        imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    @Override
    protected void setListener() {
        et_search.setFocusable(true);
        et_search.requestFocus();
        iv_back.setOnClickListener(this);
        btn_search.setOnClickListener(this);
        ll_delete_history.setOnClickListener(this);
        et_search.addTextChangedListener(new MyTextWatcher());
        ib_delete.setOnClickListener(this);
        et_search.setOnEditorActionListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ib_delete:
                et_search.setText("");
                break;
            case R.id.iv_back:  //返回
                hideInput();
                finish();
                pageSwitch();
                break;
            case R.id.btn_message:  //搜索
                getSearch();
                break;
            case R.id.ll_delete_history:
                // -1 tells updateNearSearch to clear the whole history.
                updateNearSearch(-1);
                break;
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        boolean isCallBack = false;
        // Returning true consumes the keyboard's search action. Other actions return false, so
        // their default handling still runs.
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            //隐藏软键盘
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(et_search.getWindowToken(), 0);
            getSearch();
            isCallBack = true;
        }

        return isCallBack;
    }

    @Override
    protected void initData() {

        mIntent = getIntent();
        // 0 when the extra is missing.
        whichPage = mIntent.getIntExtra("whichpage", 0);
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;
        // 设置Item项的高度
        LISTVIEW_ITEM_HEIGHT = width * 94 / 720;
        String near_search = SharedPeferencesUtils.getString(this, "near_search", "");
        if (!TextUtils.isEmpty(near_search)){
            // 切割 String 类型，转成集合
            String[] split = near_search.split(",");
            for (String str : split) nearSearchLists.add(str);
        }

        setListViewHeight();
        lv_near_search.setAdapter(adapter);
    }

    /**
     * 设置ListView的高
     */
    private void setListViewHeight(){
        ViewGroup.LayoutParams params = lv_near_search.getLayoutParams();
        // Sizes the list to its rows plus 2 pixels between each pair, so it never needs to scroll:
        // three rows of 141 give 3 * 143 - 2 = 427. With no rows the result is -2, the value of
        // ViewGroup.LayoutParams.WRAP_CONTENT.
        params.height = nearSearchLists.size() * (LISTVIEW_ITEM_HEIGHT + 2) - 2;
        lv_near_search.setLayoutParams(params);
    }

    @Override
    protected void processLogic() {

    }


    /**
     * 获取关键字
     */
    private void getSearch(){
        // 隐藏软键盘
        hideInput();
        String key_word = et_search.getText().toString().trim();
        // A repeated keyword is moved to the newest end rather than stored twice. A new keyword
        // first evicts the oldest entry at index 0 once ten are held, so the list never passes
        // ten.
        if (!TextUtils.isEmpty(key_word)){
            // 如果存在
            if (nearSearchLists.contains(key_word)){
                // 先删除
                nearSearchLists.remove(key_word);
            }else {
                if (nearSearchLists.size() >= 10 ){
                    nearSearchLists.remove(0);
                }
            }
            // 再添加
            nearSearchLists.add(key_word);
            // 更新数据
            updateNearSearch(-2);
            // The history has already been saved through updateNearSearch(-2) before navigating.
            // Only ActionIntent.WEB sends the keyword to the web search page; any other whichPage
            // value opens PurchaseListActivity.
            if (whichPage == ActionIntent.WEB){
                goWebActivity(key_word);
            }else {
                goPurchaseListActivity(key_word);
            }
        }else showToastShort("请输入关键字");
    }

    /**
     * 隐藏键盘
     */
    private void hideInput(){
        ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
                .hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * 更新最近搜索的数据
     */
    private void updateNearSearch(int position){

        // position selects the change. An index of nearSearchLists removes that one entry and -1
        // clears everything. Any other negative value (getSearch passes -2) removes nothing and
        // only refreshes and saves.
        if (position >= 0){
            nearSearchLists.remove(position);
        }else if (position == -1){
            nearSearchLists.clear();
        }
        adapter.notifyDataSetChanged();
        setListViewHeight();
        // Appends a comma after every entry, so [a, b] builds "a,b,". The trailing comma is then
        // trimmed, and initData splits the result back into the same list.
        StringBuffer buffer = new StringBuffer();
        for (String str : nearSearchLists){
            buffer.append(str).append(",");
        }
        // 去除最后一个 逗号；列表为空时保存空串
        String near_search = buffer.length() > 0 ? buffer.substring(0,buffer.length() - 1) : "";
        SharedPeferencesUtils.saveString(this, "near_search", near_search);
    }


    /**
     * WebActivity
     */
    private void goWebActivity(String str){
        Intent intent = new Intent(this, WebActivity.class);
        // Uri.encode escapes the keyword so spaces, non-ASCII text or & cannot break the query
        // string.
        String searchUrl = "http://shop.example/mallapp/storeapp/search?keyword=" + Uri.encode(str);
        LogUtils.i(LOGTAG,"searchUrl - " + searchUrl);
        intent.putExtra("actionurl",searchUrl);
        intent.putExtra("whichpage", 2);
        startActivity(intent);
        pageSwitch();
    }

    /**
     * 跳转到PurchaseListActivity
     */
    private void goPurchaseListActivity(String str){
        Intent intent = new Intent(this,PurchaseListActivity.class);
        intent.putExtra("key_word", str);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        pageSwitch();
    }

    /**
     * ViewHolder
     */
    private class ViewHolder{
        /**
         * view is a separator that getView shows only on the final row.
         */
        private TextView tv;
        private ImageButton ib;
        private View view;
    }

    // 每个条目的高
    public static int LISTVIEW_ITEM_HEIGHT;

    /**
     * 最近搜索的数据适配器
     */
    private class NearSearchAdapter extends BaseAdapter{
        private List<String> lists;

        public NearSearchAdapter(List<String> lists) {
            this.lists = lists;
        }

        @Override
        public int getCount() {
            return lists.size();
        }

        @Override
        public Object getItem(int i) {
            return lists.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(final int i, View view, ViewGroup viewGroup) {
            // Rows are drawn newest first: row i shows list index size - i - 1, so with [a, b, c]
            // row 0 shows c and row 2 shows a. The delete button and the row click both use pos,
            // the stored index, not i.
            final int pos = lists.size() - i - 1;
            ViewHolder holder = null;
            if(view == null){
                holder = new ViewHolder();
                view = View.inflate(SearchActivity.this,R.layout.item_near_search,null);
                holder.tv = (TextView) view.findViewById(R.id.tv_content);
                holder.ib = (ImageButton) view.findViewById(R.id.ib_delete);
                // The holder is cached in the tag, so a recycled row skips the findViewById
                // lookups.
                view.setTag(holder);
                holder.view = view.findViewById(R.id.view);
            }else {
                holder = (ViewHolder) view.getTag();
            }
            // Only the bottom row, which holds the oldest entry, shows the separator.
            if (i == lists.size() - 1) holder.view.setVisibility(View.VISIBLE);
            else holder.view.setVisibility(View.GONE);
            // Every row gets the same fixed height, matching what setListViewHeight reserved for
            // it.
            AbsListView.LayoutParams params = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, LISTVIEW_ITEM_HEIGHT);
            view.setLayoutParams(params);
            holder.tv.setText(lists.get(pos)); // 反序显示
            // Listeners are set again on each bind because a recycled row may have shown a
            // different entry before.
            holder.ib.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    updateNearSearch(pos);
                }
            });

            // 点击 条目
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    LogUtils.i(LOGTAG, "最近搜索点击的条目是：" + lists.get(pos));
                    et_search.setText(lists.get(pos));
                    et_search.setSelection(lists.get(pos).length());  // 让光标 到最后
                    // getSearch moves the clicked keyword to the newest end, saves the history and
                    // then navigates.
                    getSearch();
                }
            });
            return view;
        }
    }

    /**
     * 输入框文字改变监听
     */
    private class MyTextWatcher implements TextWatcher{
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            // The clear button is visible only while the box holds non-blank text.
            String str = et_search.getText().toString().trim();
            if (TextUtils.isEmpty(str)) ib_delete.setVisibility(View.INVISIBLE);
            else ib_delete.setVisibility(View.VISIBLE);
        }
    }
}
