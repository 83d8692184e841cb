/*
 * Immutable parcelable bundle of dialog texts and an Intent, set once through the constructor and
 * read through getters. writeToParcel and the Parcel constructor must handle the five fields in
 * the same order: four strings, then the Intent. Reordering either side shifts every field after
 * the change and yields wrong values.
 */
package com.pelvara.app.oa.outdoor.model;

import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * 锁屏提醒的内容: 标题, 文字, 按钮文字, 以及确定后打开的页面
 */
public class ODNoticeModel implements Parcelable {
    private String title;
    private String message;
    private String positionBtn;
    private String negativeBtn;
    private Intent intent;

    public ODNoticeModel(String title, String message, String positionBtn, String negativeBtn, Intent intent) {
        this.title = title;
        this.message = message;
        this.positionBtn = positionBtn;
        this.negativeBtn = negativeBtn;
        this.intent = intent;
    }

    /**
     * Reads the fields back in exactly the order writeToParcel wrote them.
     */
    protected ODNoticeModel(Parcel in) {
        title = in.readString();
        message = in.readString();
        positionBtn = in.readString();
        negativeBtn = in.readString();
        // The Intent is read with the class loader that loaded Intent itself.
        intent = in.readParcelable(Intent.class.getClassLoader());
    }

    /**
     * Android looks up a static field named CREATOR to rebuild instances from a Parcel. It
     * delegates to the protected constructor.
     */
    public static final Creator<ODNoticeModel> CREATOR = new Creator<ODNoticeModel>() {
        @Override
        public ODNoticeModel createFromParcel(Parcel in) {
            return new ODNoticeModel(in);
        }

        @Override
        public ODNoticeModel[] newArray(int size) {
            return new ODNoticeModel[size];
        }
    };

    public String getTitle() {
        return title;
    }

    public String getMessage() {
        return message;
    }

    public String getPositionBtn() {
        return positionBtn;
    }

    public String getNegativeBtn() {
        return negativeBtn;
    }

    public Intent getIntent() {
        return intent;
    }

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are flagged in the contents.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(message);
        dest.writeString(positionBtn);
        dest.writeString(negativeBtn);
        // The incoming flags are passed on to the nested Intent.
        dest.writeParcelable(intent, flags);
    }
}
