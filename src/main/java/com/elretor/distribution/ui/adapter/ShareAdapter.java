/*
 * Shows a fixed set of icon-and-label cells built from two parallel arrays of resource ids. The
 * cell count comes from picIds, so nameIds must be at least as long. Each cell fills the row's
 * width and is a quarter of the screen width tall.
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

public class ShareAdapter extends BaseAdapter {
    private Context context;
    /**
     * Entry i here and entry i in nameIds describe cell i.
     */
    private int[] picIds;//资源id
    private int[] nameIds;
    private int screenWidth;
    private LayoutInflater mInflater;

    public ShareAdapter(int[] picIds, int[] nameIds, Context context) {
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
        // Returns the boxed string resource id, not the label text.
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
            convertView = mInflater.inflate(R.layout.item_share, null);
            holder.mIcon = (ImageView) convertView.findViewById(R.id.iv);
            holder.mName = (TextView) convertView.findViewById(R.id.tv);
            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // A zero id is skipped, so a recycled cell keeps the icon or label of the row it last
        // showed.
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
        // The height is a quarter of the screen width, truncated by the cast. For example, a width
        // of 1081 gives 270.25, which becomes 270 px.
        convertView.setLayoutParams(layoutParams);
        return convertView;
    }

    private class ViewHolder {
        protected ImageView mIcon;
        protected TextView mName;

    }
}
