/*
 * Holds a customer status code with its display name and a count, and implements Parcelable so it
 * can be passed between Android components. The parcel constructor reads the fields in the same
 * order that writeToParcel writes them.
 */
package com.pelvara.app.oa.crm.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.lanritor.gson.JsonSerializable;

@JsonSerializable
public class CustomerStatusModel implements Parcelable{

    public int status;
    public String name;
    public int count;

    public CustomerStatusModel() {
    }

    /**
     * The write order is status, name, count, and the Parcel constructor must read them in exactly
     * this order.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.status);
        dest.writeString(this.name);
        dest.writeInt(this.count);
    }

    protected CustomerStatusModel(Parcel in) {
        this.status = in.readInt();
        this.name = in.readString();
        this.count = in.readInt();
    }

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written to the parcel.
        return 0;
    }

    /**
     * Parcel uses CREATOR to rebuild single objects and arrays.
     */
    public static final Parcelable.Creator<CustomerStatusModel> CREATOR = new Parcelable.Creator<CustomerStatusModel>() {
        @Override
        public CustomerStatusModel createFromParcel(Parcel source) {
            return new CustomerStatusModel(source);
        }

        @Override
        public CustomerStatusModel[] newArray(int size) {
            return new CustomerStatusModel[size];
        }
    };
}
