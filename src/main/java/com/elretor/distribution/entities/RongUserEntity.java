/*
 * Holds one Rong user record, seven strings from id to headimage, that can be built directly, sent
 * through a Parcel or Java-serialized; ServiceListEntity keeps a list of them. writeToParcel
 * writes each field with ParcelUtils from the Rong library, and the Parcel constructor reads them
 * back with readString in the same order.
 */
package com.elretor.distribution.entities;

import android.os.Parcel;
import android.os.Parcelable;

import io.rong.common.ParcelUtils;

import java.io.Serializable;

/**
 * 融云用户Entity
 */
public class RongUserEntity implements Parcelable, Serializable {
    /**
     * id
     */
    public String id;

    /**
     * store_id
     */
    public String store_id;

    /**
     * service_id
     */
    public String service_id;

    /**
     * password
     */
    public String password;

    /**
     * service_name
     */
    public String service_name;

    /**
     * sellerid
     */
    public String sellerid;

    /**
     * headimage
     */
    public String headimage;

    /**
     * Assigns the seven values as given, with no checks; null or empty strings are stored
     * unchanged.
     */
    public RongUserEntity(String id, String store_id, String service_id, String password, String service_name, String sellerid, String headimage) {
        this.id = id;
        this.store_id = store_id;
        this.service_id = service_id;
        this.password = password;
        this.service_name = service_name;
        this.sellerid = sellerid;
        this.headimage = headimage;
    }

    /**
     * Public, unlike the other entities' Parcel constructors; it reads id through headimage in the
     * order writeToParcel writes them, so reordering one side needs the same change on the other.
     */
    public RongUserEntity(Parcel in) {
        this.id = in.readString();
        this.store_id = in.readString();
        this.service_id = in.readString();
        this.password = in.readString();
        this.service_name = in.readString();
        this.sellerid = in.readString();
        this.headimage = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Each field, password included, passes through ParcelUtils.writeToParcel in declaration
     * order.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        ParcelUtils.writeToParcel(dest, this.id);
        ParcelUtils.writeToParcel(dest, this.store_id);
        ParcelUtils.writeToParcel(dest, this.service_id);
        ParcelUtils.writeToParcel(dest, this.password);
        ParcelUtils.writeToParcel(dest, this.service_name);
        ParcelUtils.writeToParcel(dest, this.sellerid);
        ParcelUtils.writeToParcel(dest, this.headimage);
    }

    /**
     * Android finds this CREATOR by name; newArray returns null-filled arrays.
     */
    public static final Creator<RongUserEntity> CREATOR = new Creator<RongUserEntity>() {
        @Override
        public RongUserEntity createFromParcel(Parcel source) {
            return new RongUserEntity(source);
        }

        @Override
        public RongUserEntity[] newArray(int size) {
            return new RongUserEntity[size];
        }
    };
}
