/*
 * Dictionary option that can travel both as Serializable and as Parcelable, with helpers to sort a
 * list by id and to copy one item.
 */
package com.pelvara.app.oa.crm.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * One option of a CRM dictionary (status, source, level, stage, ...) or of a picker.
 */
public class DictItem implements Serializable, Parcelable {
    private int id;
    private String name;
    private String description;
    private int orderIndex;
    private int percentage;

    public DictItem() {
    }

    public DictItem(int id) {
        this.id = id;
    }

    public DictItem(String name, int id) {
        this.name = name;
        this.id = id;
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them (id, name, description,
     * orderIndex, percentage); any mismatch would shift every later value.
     */
    protected DictItem(Parcel in) {
        id = in.readInt();
        name = in.readString();
        description = in.readString();
        orderIndex = in.readInt();
        percentage = in.readInt();
    }

    /**
     * Lets Android rebuild items, and arrays of them, from a Parcel.
     */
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

    @Override
    public int describeContents() {
        // Returns 0 because an item holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(name);
        dest.writeString(description);
        dest.writeInt(orderIndex);
        dest.writeInt(percentage);
    }

    /**
     * Sorts the list in place by ascending id; a null list is left alone.
     */
    public static void sortById(List<DictItem> items) {
        if (items == null) {
            return;
        }
        Collections.sort(items, new Comparator<DictItem>() {
            @Override
            public int compare(DictItem a, DictItem b) {
                // Compares rather than subtracting, so ids far apart with opposite signs cannot
                // overflow; items with equal ids keep their order because Collections.sort is
                // stable.
                return a.id < b.id ? -1 : (a.id == b.id ? 0 : 1);
            }
        });
    }

    public DictItem copy() {
        // All five fields go into a new item, so setters on the copy leave the original unchanged.
        DictItem item = new DictItem(name, id);
        item.description = description;
        item.orderIndex = orderIndex;
        item.percentage = percentage;
        return item;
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

    /**
     * orderIndex has no getter; it is set here and carried through parcels and copies.
     */
    public void setOrderIndex(int orderIndex) {
        this.orderIndex = orderIndex;
    }

    public int getPercentage() {
        return percentage;
    }

    public void setPercentage(int percentage) {
        this.percentage = percentage;
    }
}
