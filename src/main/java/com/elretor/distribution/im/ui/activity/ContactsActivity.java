/*
 * Lists the customer-service contacts of one store and opens a private chat with the one tapped.
 * The store id comes from the launching intent's store_id extra in initData, so initData must run
 * before processLogic. With an empty id no request is made and the list stays empty. mContactsList
 * is shared with ContactsAdapter and filled in place, and onItemClick indexes it by row position.
 */
package com.elretor.distribution.im.ui.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.elretor.distribution.R;
import com.elretor.distribution.common.API;
import com.elretor.distribution.entities.RongUserEntity;
import com.elretor.distribution.entities.ServiceListEntity;
import com.elretor.distribution.im.ui.adapter.ContactsAdapter;
import com.elretor.distribution.ui.BaseActivity;

import io.rong.imkit.RongIM;

import java.util.ArrayList;
import java.util.List;

public class ContactsActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    private ListView lv_contacts;
    /**
     * Read by mAdapter as well; it must be cleared and refilled, not reassigned, or the adapter
     * keeps showing the old list.
     */
    List<RongUserEntity> mContactsList = new ArrayList<RongUserEntity>();
    private ContactsAdapter mAdapter;

    private TextView tv_title, tv_prompt;
    private ImageButton ib_back;

    private Intent mIntent;

    private String storeId;

    @Override
    protected int getContentViewId() {
        return R.layout.activity_contacts;
    }

    @Override
    protected void init() {
        lv_contacts = (ListView) findViewById(R.id.lv_contacts);
        tv_title = (TextView) findViewById(R.id.tv_title);
        ib_back = (ImageButton) findViewById(R.id.ib_back);
        tv_prompt = (TextView) findViewById(R.id.tv_prompt);
    }

    @Override
    protected void setListener() {
        lv_contacts.setOnItemClickListener(this);
        ib_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                pageSwitch();
            }
        });
    }

    @Override
    protected void initData() {
        mIntent = getIntent();
        storeId = mIntent.getStringExtra("store_id");
        mAdapter = new ContactsAdapter(this, mContactsList);
        lv_contacts.setAdapter(mAdapter);
        tv_title.setText("客服列表");
    }

    @Override
    protected void processLogic() {
        if (!TextUtils.isEmpty(storeId)) {
            initContactsData(storeId);
        }
    }

    /**
     * 获取客服列表信息
     */
    public void initContactsData(String storeId) {
        // Checked again because this public method can be called directly, not only from
        // processLogic.
        if (!TextUtils.isEmpty(storeId)) {
            API.getServiceInfos(storeId, new API.ApiListener<ServiceListEntity>() {
                @Override
                public void onApiSuccess(int requestCode, ServiceListEntity serviceEntity) {
                    List<RongUserEntity> contactsList = serviceEntity.result;
                    // A null or empty result keeps the rows already shown and only sets the
                    // prompt; a non-empty one replaces every row.
                    if (contactsList != null && contactsList.size() > 0) {
                        mContactsList.clear();
                        mContactsList.addAll(contactsList);
                        mAdapter.notifyDataSetChanged();
                    }else {
                        tv_prompt.setText("暂无客服");
                    }
                }

                @Override
                public void onApiFail(int requestCode) {
                    // On failure the current rows stay and only the prompt text changes.
                    tv_prompt.setText("客服列表获取失败");
                }
            }, 100, ServiceListEntity.class);
        }
    }

    /**
     * 聊天
     *
     * @param parent
     * @param view
     * @param position
     * @param id
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        try {
            if (RongIM.getInstance() != null && mContactsList != null) {
                RongUserEntity contacts = mContactsList.get(position);
                // sellerid is the chat target id and service_name the title shown for it.
                String userId = contacts.sellerid;
                String userName = contacts.service_name;
                RongIM.getInstance().startPrivateChat(this, userId, userName);
            }
        } catch (Exception e) {
            // Any error, such as a position outside the list, is printed and the tap is ignored.
            e.printStackTrace();
        }
    }
}
