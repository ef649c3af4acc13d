package com.jt.heydo.data.model_new;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A top-up package. Passed to PayActivity as a Parcelable extra, so it must not also be
 * Serializable (putExtra would be ambiguous).
 */
public class TopUpPackageEntity implements Parcelable {
    /** Price in cents. */
    private int money;
    /** Diamonds received, as display text (the name lacks a "d" as in the callers). */
    private String diamon;
    /** Goods name and description of the order. */
    private String desc;

    public int getMoney() {
        return money;
    }

    public String getDiamon() {
        return diamon;
    }

    public String getDesc() {
        return desc;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(money);
        dest.writeString(diamon);
        dest.writeString(desc);
    }

    public static final Creator<TopUpPackageEntity> CREATOR = new Creator<TopUpPackageEntity>() {
        @Override
        public TopUpPackageEntity createFromParcel(Parcel source) {
            TopUpPackageEntity entity = new TopUpPackageEntity();
            entity.money = source.readInt();
            entity.diamon = source.readString();
            entity.desc = source.readString();
            return entity;
        }

        @Override
        public TopUpPackageEntity[] newArray(int size) {
            return new TopUpPackageEntity[size];
        }
    };
}
