/*
 * Carries a numeric code and a Result holding the level_one list of Item2Entity, and can travel in
 * a Parcel: code goes as an int and result as one Java-serialized object.
 */
package com.elretor.distribution.entities;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.List;

/**
 * 一级分类实体类
 */
public class HomeCateEntity implements Parcelable,Serializable{
    /**
     * code
     */
    public int code;

    /**
     * result
     */
    public Result result;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.code);
        dest.writeSerializable(this.result);
    }

    protected HomeCateEntity(Parcel in) {
        this.code = in.readInt();
        this.result = (Result) in.readSerializable();
    }

    public static final Creator<HomeCateEntity> CREATOR = new Creator<HomeCateEntity>() {
        @Override
        public HomeCateEntity createFromParcel(Parcel source) {
            return new HomeCateEntity(source);
        }

        @Override
        public HomeCateEntity[] newArray(int size) {
            return new HomeCateEntity[size];
        }
    };

    public static class Result implements Serializable {
        /**
         * level_one
         */
        public List<Item2Entity> level_one;
    }
}
