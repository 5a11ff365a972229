/*
 * Groups home-page content, eleven ItemEntity lists and four ad strings, into one object that can
 * be sent in a Parcel or serialized. writeToParcel and the Parcel constructor, the only declared
 * constructor, must keep identical field order, because the parcel stores values by position.
 */
package com.elretor.distribution.entities;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.List;

public class HomePageEntity implements Parcelable, Serializable {
    public List<ItemEntity> Item1;//品牌团
    public List<ItemEntity> Item3;//分享主题
    public List<ItemEntity> Item6;
    public List<ItemEntity> Item7;//新品特卖

    public List<ItemEntity> Item4;//广告栏
    public List<ItemEntity> Item5;

    public List<ItemEntity> Item8;//折扣排行
    public List<ItemEntity> Item9;//商品收藏排行
    public List<ItemEntity> Item10;//上新推荐
    public List<ItemEntity> Item11;//导购推荐
    public List<ItemEntity> Item12;//热门关键字

    public String ad1;//轮播底图
    public String ad2;//轮播底图
    public String ad3;//轮播底图
    public String ad4;//轮播底图

    /**
     * Returns 0 because no file descriptors are written.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes ad1 to ad4, then the item lists, in this order. The Parcel constructor reads them back
     * in the same order, so any reordering must be done in both places.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.ad1);
        dest.writeString(this.ad2);
        dest.writeString(this.ad3);
        dest.writeString(this.ad4);
        dest.writeList(this.Item1);
        dest.writeList(this.Item3);
        dest.writeList(this.Item6);
        dest.writeList(this.Item7);
        // Item4 and Item5 follow Item7 rather than numeric order; the constructor reads them at
        // the same fifth and sixth list positions.
        dest.writeList(this.Item4);
        dest.writeList(this.Item5);
        dest.writeList(this.Item8);
        dest.writeList(this.Item9);
        dest.writeList(this.Item10);
        dest.writeList(this.Item11);
        dest.writeList(this.Item12);
    }

    /**
     * Reads the four ad strings, then the eleven lists, exactly as written. ItemEntity's class
     * loader is passed so readArrayList can rebuild the elements that writeList stored; a list
     * written as null comes back null.
     */
    protected HomePageEntity(Parcel in) {
        this.ad1 = in.readString();
        this.ad2 = in.readString();
        this.ad3 = in.readString();
        this.ad4 = in.readString();
        this.Item1 = in.readArrayList(ItemEntity.class.getClassLoader());
        this.Item3 = in.readArrayList(ItemEntity.class.getClassLoader());
        this.Item6 = in.readArrayList(ItemEntity.class.getClassLoader());
        this.Item7 = in.readArrayList(ItemEntity.class.getClassLoader());
        this.Item4 = in.readArrayList(ItemEntity.class.getClassLoader());
        this.Item5 = in.readArrayList(ItemEntity.class.getClassLoader());
        this.Item8 = in.readArrayList(ItemEntity.class.getClassLoader());
        this.Item9 = in.readArrayList(ItemEntity.class.getClassLoader());
        this.Item10 = in.readArrayList(ItemEntity.class.getClassLoader());
        this.Item11 = in.readArrayList(ItemEntity.class.getClassLoader());
        this.Item12 = in.readArrayList(ItemEntity.class.getClassLoader());
    }

    /**
     * Android looks up this static CREATOR field to unparcel a HomePageEntity; newArray returns an
     * array of the given size with every slot null.
     */
    public static final Parcelable.Creator<HomePageEntity> CREATOR = new Parcelable.Creator<HomePageEntity>() {
        @Override
        public HomePageEntity createFromParcel(Parcel source) {
            return new HomePageEntity(source);
        }

        @Override
        public HomePageEntity[] newArray(int size) {
            return new HomePageEntity[size];
        }
    };
}
