package com.pelvara.app.oa.work.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * 一个工作台(api/hp/wb/current、api/hp/wb/all)。id 为 "1" 的是经典版工作台；
 * currentVersion 为 1 表示正在使用。
 */
public class WorkEntity implements Parcelable, Serializable {
    private String id;
    private String name;
    private String discribe;
    private String androidPreview;
    private String bannerUrl;
    private int currentVersion;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getDiscribe() {
        return discribe;
    }

    public String getAndroidPreview() {
        return androidPreview;
    }

    public String getBannerUrl() {
        return bannerUrl;
    }

    public void setBannerUrl(String bannerUrl) {
        this.bannerUrl = bannerUrl;
    }

    public int getCurrentVersion() {
        return currentVersion;
    }

    protected WorkEntity(Parcel in) {
        id = in.readString();
        name = in.readString();
        discribe = in.readString();
        androidPreview = in.readString();
        bannerUrl = in.readString();
        currentVersion = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(discribe);
        dest.writeString(androidPreview);
        dest.writeString(bannerUrl);
        dest.writeInt(currentVersion);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<WorkEntity> CREATOR = new Creator<WorkEntity>() {
        @Override
        public WorkEntity createFromParcel(Parcel in) {
            return new WorkEntity(in);
        }

        @Override
        public WorkEntity[] newArray(int size) {
            return new WorkEntity[size];
        }
    };
}
