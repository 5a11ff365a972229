/*
 * Describes one category record as seven strings, from cate_id to attr, and can move through a
 * Parcel or Java serialization; HomeCateEntity keeps a list of them. The Parcel constructor is the
 * only declared constructor and reads fields in the order writeToParcel writes them.
 */
package com.elretor.distribution.entities;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * 二级分类实体类
 */

public class Item2Entity implements Parcelable, Serializable {
    /**
     * 分类ID
     */
    public String cate_id;

    /**
     * 分类名
     */
    public String cate_name;

    /**
     * 上级分类ID
     */
    public String parent_id;

    /**
     * 排序
     */
    public String sort_order;

    /**
     * 是否显示
     */
    public String if_show;

    /**
     * 分类对应的图片
     */
    public String cate_images;

    /**
     * 分类属性
     */
    public String attr;

    /**
     * Order must match writeToParcel exactly; for example, swapping the parent_id and sort_order
     * reads would load each field with the other's value.
     */
    protected Item2Entity(Parcel in) {
        this.cate_id = in.readString();
        this.cate_name = in.readString();
        this.parent_id = in.readString();
        this.sort_order = in.readString();
        this.if_show = in.readString();
        this.cate_images = in.readString();
        this.attr = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.cate_id);
        dest.writeString(this.cate_name);
        dest.writeString(this.parent_id);
        dest.writeString(this.sort_order);
        dest.writeString(this.if_show);
        dest.writeString(this.cate_images);
        dest.writeString(this.attr);
    }

    /**
     * CREATOR is the public route to the protected Parcel constructor; newArray returns a
     * null-filled array of the requested size.
     */
    public static final Creator<Item2Entity> CREATOR = new Creator<Item2Entity>() {
        @Override
        public Item2Entity createFromParcel(Parcel source) {
            return new Item2Entity(source);
        }

        @Override
        public Item2Entity[] newArray(int size) {
            return new Item2Entity[size];
        }
    };
}
