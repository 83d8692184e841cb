/*
 * Holds one dictionary value that Gson fills from JSON and that can also be passed between Android
 * components as a Parcelable. Equality and hashing look only at id. The Parcel constructor reads
 * the fields in the exact order writeToParcel writes them (id, name, description), and changing
 * one order without the other mixes up the fields.
 */
package com.pelvara.oa.model.CrmModel;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * One value of a CRM dictionary (customer status, source, level, category, ...): its id and
 * name, with an optional description.
 */
public class DictItem extends CrmModel implements Parcelable {

    @SerializedName("id")
    private int id;
    @SerializedName("name")
    private String name;
    @SerializedName("description")
    private String description;

    public DictItem() {
    }

    /**
     * Parameters come name first, then id, which is the reverse of the field order; description
     * stays null.
     */
    public DictItem(String name, int id) {
        this.name = name;
        this.id = id;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /** Equal by id. */
    @Override
    public boolean equals(Object o) {
        // For example, new DictItem("A", 3) equals new DictItem("B", 3), so contains() or
        // indexOf() finds an item by id alone.
        return o instanceof DictItem && ((DictItem) o).id == id;
    }

    @Override
    public int hashCode() {
        // Uses id directly, which matches equals, so equal items land in the same hash bucket.
        return id;
    }

    protected DictItem(Parcel in) {
        id = in.readInt();
        name = in.readString();
        description = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(name);
        dest.writeString(description);
    }

    public static final Creator<DictItem> CREATOR = new Creator<DictItem>() {
        @Override
        public DictItem createFromParcel(Parcel in) {
            return new DictItem(in);
        }

        @Override
        public DictItem[] newArray(int size) {
            return new DictItem[size];
        }
    };
}
