/*
 * Holds ten strings from keyword to memberid plus the searched_goods results, and moves them
 * through a Parcel or Java serialization. The outer writeToParcel writes the strings, then hands
 * the list to writeTypedList, which calls each PurchaseShopInfo's writeToParcel; the constructor
 * reverses this with PurchaseShopInfo.CREATOR. PurchaseShopInfo repeats the first 41 fields of
 * PurchaseDetailEntity in the same order but keeps its own parcel code.
 */
package com.elretor.distribution.entities;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.List;

/**
 * desc:商品Info详情
 */
public class PurchaseShopEntity implements Parcelable, Serializable {
    public String keyword;

    public String cate_id;

    /**
     * sort and order are plain strings copied through the parcel unchanged; nothing here checks
     * their values.
     */
    public String sort;

    public String order;

    public String cate_id_1;

    public String recommended;

    // 0为搜索 1为活动
    public String type_s;

    public String xinpin;

    // 检索词
    public String type_p;

    // 终端用户ID
    public String memberid;

    /**
     * searched_goods
     */
    public List<PurchaseShopInfo> searched_goods;

    /**
     * Returns 0 for the outer object; the nested PurchaseShopInfo returns 0 too, since neither
     * writes file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the ten query strings, keyword through memberid, in declaration order, then
     * searched_goods. The Parcel constructor must read them in this same order because a Parcel
     * holds values by position, not by name.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.keyword);
        dest.writeString(this.cate_id);
        dest.writeString(this.sort);
        dest.writeString(this.order);
        dest.writeString(this.cate_id_1);
        dest.writeString(this.recommended);
        dest.writeString(this.type_s);
        dest.writeString(this.xinpin);
        dest.writeString(this.type_p);
        dest.writeString(this.memberid);
        // writeTypedList writes the list size and then each element's fields; a null list is
        // written as absent and the constructor gets null back, while an empty list comes back as
        // an empty ArrayList.
        dest.writeTypedList(this.searched_goods);
    }

    /**
     * Mirrors writeToParcel: keyword first, searched_goods last. A missing or extra read shifts every
     * later field; for example, dropping the cate_id read would put cate_id's value into sort.
     */
    protected PurchaseShopEntity(Parcel in) {
        this.keyword = in.readString();
        this.cate_id = in.readString();
        this.sort = in.readString();
        this.order = in.readString();
        this.cate_id_1 = in.readString();
        this.recommended = in.readString();
        this.type_s = in.readString();
        this.xinpin = in.readString();
        this.type_p = in.readString();
        this.memberid = in.readString();
        // createTypedArrayList calls PurchaseShopInfo.CREATOR once per element, and each call
        // consumes 41 strings; this must stay the last read because searched_goods is the last
        // value written.
        this.searched_goods = in.createTypedArrayList(PurchaseShopInfo.CREATOR);
    }

    /**
     * Android looks up this static field by name when a bundle or intent extra holds a
     * PurchaseShopEntity; newArray returns null-filled arrays of the given size.
     */
    public static final Creator<PurchaseShopEntity> CREATOR = new Creator<PurchaseShopEntity>() {
        @Override
        public PurchaseShopEntity createFromParcel(Parcel source) {
            return new PurchaseShopEntity(source);
        }

        @Override
        public PurchaseShopEntity[] newArray(int size) {
            return new PurchaseShopEntity[size];
        }
    };

    /**
     * PurchaseShopInfo is a static nested class, so its static CREATOR can construct it without an
     * enclosing PurchaseShopEntity. It carries 41 strings, goods_id through comments, in the same
     * order as the matching PurchaseDetailEntity fields, but has no yongjin or url, so those two
     * are not carried by this type.
     */
    public static class PurchaseShopInfo implements Parcelable, Serializable {
        public String goods_id;

        public String store_id;

        public String audit_status;

        public String audit_reason;

        public String type;

        public String goods_name;

        /**
         * price, stock and the other count-like fields stay text here, as in PurchaseDetailEntity.
         */
        public String price;

        public String stock;

        public String costprice;

        public String description;

        public String cate_id;

        /**
         * cate_name
         */
        public String cate_name;

        public String b2b_cate_id;

        public String brand;

        public String spec_qty;

        public String spec_name_1;

        public String spec_name_2;

        public String if_show;

        public String closed;

        public String close_reason;

        public String add_time;

        public String last_update;

        public String default_spec;

        /**
         * default_image
         */
        public String default_image;

        public String recommended;

        public String cate_id_1;

        public String cate_id_2;

        public String cate_id_3;

        public String cate_id_4;

        public String tags;

        public String sellid;

        public String isset;

        public String sell_price;

        public String add_price;

        /**
         * Index
         */
        public String message_id;

        public String views;

        public String collects;

        public String carts;

        public String orders;

        public String sales;

        public String comments;

        /**
         * Returns 0; all 41 fields are strings.
         */
        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Writes the 41 strings from goods_id to comments; the Parcel constructor below reads them
         * in this same order, so a field added here needs a matching read at the same position.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.goods_id);
            dest.writeString(this.store_id);
            dest.writeString(this.audit_status);
            dest.writeString(this.audit_reason);
            dest.writeString(this.type);
            dest.writeString(this.goods_name);
            dest.writeString(this.price);
            dest.writeString(this.stock);
            dest.writeString(this.costprice);
            dest.writeString(this.description);
            dest.writeString(this.cate_id);
            dest.writeString(this.cate_name);
            dest.writeString(this.b2b_cate_id);
            dest.writeString(this.brand);
            dest.writeString(this.spec_qty);
            dest.writeString(this.spec_name_1);
            dest.writeString(this.spec_name_2);
            dest.writeString(this.if_show);
            dest.writeString(this.closed);
            dest.writeString(this.close_reason);
            dest.writeString(this.add_time);
            dest.writeString(this.last_update);
            dest.writeString(this.default_spec);
            dest.writeString(this.default_image);
            dest.writeString(this.recommended);
            dest.writeString(this.cate_id_1);
            dest.writeString(this.cate_id_2);
            dest.writeString(this.cate_id_3);
            dest.writeString(this.cate_id_4);
            dest.writeString(this.tags);
            dest.writeString(this.sellid);
            dest.writeString(this.isset);
            dest.writeString(this.sell_price);
            dest.writeString(this.add_price);
            dest.writeString(this.message_id);
            dest.writeString(this.views);
            dest.writeString(this.collects);
            dest.writeString(this.carts);
            dest.writeString(this.orders);
            dest.writeString(this.sales);
            dest.writeString(this.comments);
        }

        /**
         * Mirrors writeToParcel read for read. Skipping one read shifts the rest: without the
         * cate_id read, cate_name would receive cate_id's value and every later field would be one
         * slot off.
         */
        protected PurchaseShopInfo(Parcel in) {
            this.goods_id = in.readString();
            this.store_id = in.readString();
            this.audit_status = in.readString();
            this.audit_reason = in.readString();
            this.type = in.readString();
            this.goods_name = in.readString();
            this.price = in.readString();
            this.stock = in.readString();
            this.costprice = in.readString();
            this.description = in.readString();
            this.cate_id = in.readString();
            this.cate_name = in.readString();
            this.b2b_cate_id = in.readString();
            this.brand = in.readString();
            this.spec_qty = in.readString();
            this.spec_name_1 = in.readString();
            this.spec_name_2 = in.readString();
            this.if_show = in.readString();
            this.closed = in.readString();
            this.close_reason = in.readString();
            this.add_time = in.readString();
            this.last_update = in.readString();
            this.default_spec = in.readString();
            this.default_image = in.readString();
            this.recommended = in.readString();
            this.cate_id_1 = in.readString();
            this.cate_id_2 = in.readString();
            this.cate_id_3 = in.readString();
            this.cate_id_4 = in.readString();
            this.tags = in.readString();
            this.sellid = in.readString();
            this.isset = in.readString();
            this.sell_price = in.readString();
            this.add_price = in.readString();
            this.message_id = in.readString();
            this.views = in.readString();
            this.collects = in.readString();
            this.carts = in.readString();
            this.orders = in.readString();
            this.sales = in.readString();
            this.comments = in.readString();
        }

        /**
         * Used by createTypedArrayList in PurchaseShopEntity's constructor to build each
         * searched_goods element; newArray returns a null-filled array.
         */
        public static final Creator<PurchaseShopInfo> CREATOR = new Creator<PurchaseShopInfo>() {
            @Override
            public PurchaseShopInfo createFromParcel(Parcel source) {
                // Consumes the next 41 strings of source.
                return new PurchaseShopInfo(source);
            }

            @Override
            public PurchaseShopInfo[] newArray(int size) {
                return new PurchaseShopInfo[size];
            }
        };
    }
}
