/*
 * Holds one product record as 43 String fields and moves it through a Parcel or Java
 * serialization. writeToParcel and the Parcel constructor handle every field in declaration order,
 * goods_id through url; PurchaseListEntity rebuilds lists of these records through CREATOR.
 * Numeric-looking values such as price, stock and sales are kept as text and never parsed here.
 */
package com.elretor.distribution.entities;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * desc:商品信息
 */
public class PurchaseDetailEntity implements Parcelable, Serializable {
    /**
     * 商品ID
     */
    public String goods_id;

    /**
     * 店铺ID
     */
    public String store_id;

    /**
     * 审核状态
     */
    public String audit_status;

    /**
     * 审核理由
     */
    public String audit_reason;

    /**
     * Written fifth and read fifth, between audit_reason and goods_name.
     */
    public String type;

    /**
     * 商品名称
     */
    public String goods_name;

    /**
     * 商品对应的价格
     */
    public String price;

    /**
     * 商品对应的库存
     */
    public String stock;

    /**
     * Like price and stock, costprice stays text; nothing here parses it, so an empty or
     * non-numeric value passes through unchanged.
     */
    public String costprice;

    public String description;

    /**
     * 商品对应的分类ID
     */
    public String cate_id;

    /**
     * 商品对应的分类名称
     */
    public String cate_name;

    public String b2b_cate_id;

    /**
     * 彩妆
     * 公共组件
     * 一元活动
     */
    public String brand;

    public String spec_qty;

    public String spec_name_1;

    public String spec_name_2;

    /**
     * if_show and closed are plain strings, not booleans, so any check on them must compare text
     * values.
     */
    public String if_show;

    public String closed;

    public String close_reason;

    /**
     * add_time and last_update are kept as the raw strings received; no parsing happens here.
     */
    public String add_time;

    public String last_update;

    /**
     * 商品默认的库存ID
     */
    public String default_spec;

    /**
     * 商品对应的图片
     */
    public String default_image;

    public String recommended;

    /**
     * 商品一级分类
     */
    public String cate_id_1;

    /**
     * 商品二级分类
     */
    public String cate_id_2;

    /**
     * 商品三级分类
     */
    public String cate_id_3;

    /**
     * 商品四级分类
     */
    public String cate_id_4;

    public String tags;

    /**
     * 分类ID
     */
    public String sellid;

    public String isset;

    /**
     * sell_price and add_price are also plain text, so any arithmetic on them needs a conversion
     * by the caller.
     */
    public String sell_price;

    /**
     * 商品加价
     */
    public String add_price;

    public String message_id;

    public String views;

    public String collects;

    public String carts;

    public String orders;

    public String sales;

    public String comments;

    /**
     * 商品的佣金
     */
    public String yongjin;

    /**
     * 商品的链接地址
     */
    public String url;

    /**
     * Reads the 43 strings back in the exact order writeToParcel wrote them; readString returns
     * null for a field written as null, so missing values survive the round trip. If a read is
     * skipped, every later field shifts: dropping the brand read would load brand's value into
     * spec_qty and each later field one slot early.
     */
    protected PurchaseDetailEntity(Parcel in) {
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
        this.yongjin = in.readString();
        this.url = in.readString();
    }

    /**
     * Returns 0, as no field is a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes goods_id first and url last. A new field needs a writeString and a readString at the
     * same position in both methods; appending after url keeps the older positions unchanged.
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
        dest.writeString(this.yongjin);
        dest.writeString(this.url);
    }

    /**
     * Android finds this static CREATOR by name when unparceling, and PurchaseListEntity hands it
     * to createTypedArrayList to build each list element.
     */
    public static final Creator<PurchaseDetailEntity> CREATOR = new Creator<PurchaseDetailEntity>() {
        @Override
        public PurchaseDetailEntity createFromParcel(Parcel source) {
            // Delegates to the Parcel constructor, which consumes the next 43 strings from source.
            return new PurchaseDetailEntity(source);
        }

        @Override
        public PurchaseDetailEntity[] newArray(int size) {
            // Returns an array of the requested size whose slots are all null.
            return new PurchaseDetailEntity[size];
        }
    };
}
