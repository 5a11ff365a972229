/*
 * Wraps a list of PurchaseDetailEntity for Parcel transfer: writeTypedList writes each element
 * through its own writeToParcel, and the constructor rebuilds them with
 * PurchaseDetailEntity.CREATOR. A null list comes back null and an empty list comes back empty.
 */
package com.elretor.distribution.entities;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.List;

/**
 * desc:商品List列表
 */
public class PurchaseListEntity implements Parcelable, Serializable {
    public List<PurchaseDetailEntity> result;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(result);
    }

    protected PurchaseListEntity(Parcel in) {
        this.result = in.createTypedArrayList(PurchaseDetailEntity.CREATOR);
    }

    public static final Creator<PurchaseListEntity> CREATOR = new Creator<PurchaseListEntity>() {
        @Override
        public PurchaseListEntity createFromParcel(Parcel source) {
            return new PurchaseListEntity(source);
        }

        @Override
        public PurchaseListEntity[] newArray(int size) {
            return new PurchaseListEntity[size];
        }
    };
}
