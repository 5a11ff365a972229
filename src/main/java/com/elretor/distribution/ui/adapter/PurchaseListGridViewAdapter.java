/*
 * Binds purchase items to grid cells showing an image, a name, a price and a commission text.
 * While scrollState is false, images load through FinalBitmap. While it is true, a cell shows only
 * the decoded placeholder and stores the image address in the ImageView's tag. A non-null tag
 * therefore means that the cell shows the placeholder in place of a known image. A null list is
 * treated as empty.
 */
package com.elretor.distribution.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elretor.distribution.R;
import com.elretor.distribution.entities.PurchaseDetailEntity;
import com.elretor.distribution.utils.PromptManager;

import java.util.List;

import net.tsz.afinal.FinalBitmap;

public class PurchaseListGridViewAdapter extends BaseAdapter {
    private List<PurchaseDetailEntity> purchaseDetailEntityList;
    private LayoutInflater mInflater;
    private int screenWidth;
    /**
     * Starts false, so images load directly until setScrollState(true) is called.
     */
    private boolean scrollState = false;
    private FinalBitmap fb;
    private Bitmap defaultBitmap;

    public PurchaseListGridViewAdapter(List<PurchaseDetailEntity> purchaseDetailEntityList, Context context) {
        this.purchaseDetailEntityList = purchaseDetailEntityList;
        mInflater = LayoutInflater.from(context);
        screenWidth = PromptManager.getScreenWidth();
        fb = FinalBitmap.create(context);
        // Decoded once and shared by every cell, both as the plain placeholder and as the two
        // bitmaps passed to display.
        defaultBitmap = BitmapFactory.decodeResource(context.getResources(), R.mipmap.default_p);
    }

    /**
     * Only cells bound after this call are affected, and cells already on screen keep whatever
     * they show.
     */
    public void setScrollState(boolean scrollState) {
        this.scrollState = scrollState;
    }

    @Override
    public int getCount() {
        // A null list yields zero cells, and getItem then returns null.
        return purchaseDetailEntityList != null ? purchaseDetailEntityList.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return purchaseDetailEntityList != null ? purchaseDetailEntityList.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        // Recycles a cell when one is offered, fetching its holder from the tag, and otherwise
        // inflates a new one.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.item_purchase_gv, null);
            holder.iv = (ImageView) convertView.findViewById(R.id.iv);

            holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            holder.tv_price = (TextView) convertView.findViewById(R.id.tv_price);
            holder.tv_commission = (TextView) convertView.findViewById(R.id.tv_commission);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // This guards against a null list, a position past the end and a null element. In those
        // cases the view is returned unbound, still showing the previous row's content.
        if (purchaseDetailEntityList != null && purchaseDetailEntityList.size() > position && purchaseDetailEntityList.get(position) != null) {

            // Each field is bound from its string; an empty one clears what a recycled view showed.
            if (!TextUtils.isEmpty(purchaseDetailEntityList.get(position).default_image)) {
                // Loads the image now, while scrolling is not flagged.
                if (!scrollState) {
                    fb.display(holder.iv, purchaseDetailEntityList.get(position).default_image, defaultBitmap, defaultBitmap);
                    // Clears any address deferred by this view's previous row, so the view is not
                    // marked as waiting for an image.
                    holder.iv.setTag(null);
                } else {
                    holder.iv.setImageBitmap(defaultBitmap);
                    // For example, a row whose default_image is "a.jpg" shows the placeholder and
                    // carries the tag "a.jpg" until something loads it.
                    holder.iv.setTag(purchaseDetailEntityList.get(position).default_image);
                }
            } else {
                // No image: the placeholder, and no deferred load left from the view's last row.
                holder.iv.setImageBitmap(defaultBitmap);
                holder.iv.setTag(null);
            }

            if (!TextUtils.isEmpty(purchaseDetailEntityList.get(position).goods_name)) {
                holder.tv_name.setText(purchaseDetailEntityList.get(position).goods_name);
            } else {
                holder.tv_name.setText("");
            }
            if (!TextUtils.isEmpty(purchaseDetailEntityList.get(position).price)) {
                // For example, a price of "12.5" is shown as "¥12.5", and an empty price shows
                // nothing at all.
                holder.tv_price.setText("¥" + purchaseDetailEntityList.get(position).price);
            } else {
                holder.tv_price.setText("");
            }
            if (!TextUtils.isEmpty(purchaseDetailEntityList.get(position).yongjin)) {
                holder.tv_commission.setText(purchaseDetailEntityList.get(position).yongjin);
            } else {
                holder.tv_commission.setText("");
            }
        }
        return convertView;
    }

    /**
     * Holds a cell's four child views, so they are looked up only when the cell is inflated.
     */
    private class ViewHolder {
        protected TextView tv_name;
        protected TextView tv_price;
        protected TextView tv_commission;
        protected ImageView iv;
    }

}
