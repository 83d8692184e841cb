/*
 * Holds one statistics value in public month, type and count fields. It is filled by Gson from
 * JSON, or rebuilt from a Parcel when passed between Android components.
 */
package com.pelvara.oa.model.CrmModel;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * One point of a CRM statistics curve: the count of a month, per type.
 */
public class StatisticsItem extends CrmModel implements Parcelable {

    @SerializedName("month")
    public int month;
    @SerializedName("type")
    public int type;
    @SerializedName("count")
    public int count;

    public StatisticsItem() {
    }

    /**
     * Reads month, type and count in the same order writeToParcel writes them; swapping either
     * side silently mixes up the three ints.
     */
    protected StatisticsItem(Parcel in) {
        month = in.readInt();
        type = in.readInt();
        count = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(month);
        dest.writeInt(type);
        dest.writeInt(count);
    }

    /**
     * Android requires this public static CREATOR to rebuild the item from a Parcel.
     */
    public static final Creator<StatisticsItem> CREATOR = new Creator<StatisticsItem>() {
        @Override
        public StatisticsItem createFromParcel(Parcel in) {
            return new StatisticsItem(in);
        }

        @Override
        public StatisticsItem[] newArray(int size) {
            return new StatisticsItem[size];
        }
    };
}
