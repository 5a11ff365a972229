/*
 * Shows a fixed grid of icon-and-label entries from two parallel arrays of resource ids, inflating
 * item_shop for each cell. The cell count comes from picIds, so nameIds must be at least as long.
 * Every cell is as wide as its row and as tall as a quarter of the screen width.
 */
package com.elretor.distribution.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elretor.distribution.R;
import com.elretor.distribution.utils.PromptManager;

public class ShopManageAdapter extends BaseAdapter {
    /**
     * Entry i here and entry i in nameIds describe cell i.
     */
    private int[] picIds;//资源id
    private int[] nameIds;
    private int screenWidth;
    private Context context;
    private LayoutInflater mInflater;

    public ShopManageAdapter(int[] picIds, int[] nameIds, Context context) {
        this.context = context;
        this.picIds = picIds;
        this.nameIds = nameIds;
        mInflater = LayoutInflater.from(context);
        screenWidth = PromptManager.getScreenWidth();
    }

    @Override
    public int getCount() {
        // A nameIds array shorter than picIds makes getItem and getView throw
        // ArrayIndexOutOfBoundsException for the extra positions.
        return picIds.length;
    }

    @Override
    public Object getItem(int position) {
        // Returns the boxed string resource id, not the resolved label.
        return nameIds[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.item_shop, null);
            holder.mIcon = (ImageView) convertView.findViewById(R.id.iv);
            holder.mName = (TextView) convertView.findViewById(R.id.tv);
            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // A zero id leaves that part untouched, so a recycled cell keeps the previous row's icon
        // or text.
        if (picIds[position] != 0) {
            holder.mIcon.setImageResource(picIds[position]);
        }
        if (nameIds[position] != 0) {
            holder.mName.setText(context.getString(nameIds[position]));
        }
        //设置控件灵活布局（隐式转换）
        AbsListView.LayoutParams layoutParams =
                new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                        (int) (screenWidth * 0.25));
        // Applied on every bind, so recycled cells get the same height. For example, a screen
        // width of 720 gives 180 px.
        convertView.setLayoutParams(layoutParams);
        return convertView;
    }

    private class ViewHolder {
        protected ImageView mIcon;
        protected TextView mName;

    }
}
