/*
 * Lists 融云 customer-service contacts for a ListView. Each row shows the service name and the head
 * image loaded through FinalBitmap, with the bundled head picture used while loading and on
 * failure. Rows are recycled through a ViewHolder kept in the view's tag.
 */
package com.elretor.distribution.im.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elretor.distribution.R;
import com.elretor.distribution.entities.RongUserEntity;

import java.util.List;

import net.tsz.afinal.FinalBitmap;

/**
 * 客服列表：头像与客服名称
 */
public class ContactsAdapter extends BaseAdapter {
    private List<RongUserEntity> mContactsList;
    private LayoutInflater mInflater;
    private FinalBitmap fb;
    private Bitmap defaultBitmap;

    public ContactsAdapter(Context context, List<RongUserEntity> contactsList) {
        this.mContactsList = contactsList;
        mInflater = LayoutInflater.from(context);
        fb = FinalBitmap.create(context);
        // Decoded once here and shared by every row, instead of once per getView call.
        defaultBitmap = BitmapFactory.decodeResource(context.getResources(), R.mipmap.head);
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the list shows no rows instead of failing.
        return mContactsList != null ? mContactsList.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return mContactsList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids do not stay with a contact when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            // Inflating against parent with attachToRoot false keeps the row's layout params
            // without adding the row to the list.
            convertView = mInflater.inflate(R.layout.item_contact, parent, false);
            holder.iv_head = (ImageView) convertView.findViewById(R.id.iv_head);
            holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        RongUserEntity contacts = mContactsList.get(position);
        holder.tv_name.setText(contacts.service_name);
        // display runs on every bind, recycled rows included, with defaultBitmap as both the
        // loading and the failure image.
        fb.display(holder.iv_head, contacts.headimage, defaultBitmap, defaultBitmap);
        return convertView;
    }

    private class ViewHolder {
        ImageView iv_head;
        TextView tv_name;
    }
}
