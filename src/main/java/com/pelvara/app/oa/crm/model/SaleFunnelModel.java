/*
 * Carries one sales-funnel row (stage id, percentage, stage name, count, and amount as text)
 * between Android components via Parcelable; JSON conversion goes through
 * SaleFunnelModelTypeAdapter.
 */
package com.pelvara.app.oa.crm.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.lanritor.gson.JsonSerializable;

/**
 * 销售管道模型
 */
@JsonSerializable
public class SaleFunnelModel implements Parcelable {
    public int progress;            // 阶段ID
    public int percentage;          // 百分比
    public String name;             // 阶段名称
    public int count;               // 数量
    public String expectedAmount;   // 金额

    public SaleFunnelModel() {
    }

    public int describeContents() {
        return 0;
    }

    /**
     * Write order must match the Parcel constructor's read order exactly; adding a field means
     * updating both at the same position.
     */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(progress);
        dest.writeInt(percentage);
        dest.writeString(name);
        dest.writeInt(count);
        dest.writeString(expectedAmount);
    }

    public SaleFunnelModel(Parcel in) {
        this.progress = in.readInt();
        this.percentage = in.readInt();
        this.name = in.readString();
        this.count = in.readInt();
        this.expectedAmount = in.readString();
    }

    /**
     * Required by the Parcelable contract so Android can recreate instances and arrays from a
     * Parcel.
     */
    public static final Creator<SaleFunnelModel> CREATOR = new Creator<SaleFunnelModel>() {
        public SaleFunnelModel createFromParcel(Parcel source) {
            return new SaleFunnelModel(source);
        }

        public SaleFunnelModel[] newArray(int size) {
            return new SaleFunnelModel[size];
        }
    };
}
