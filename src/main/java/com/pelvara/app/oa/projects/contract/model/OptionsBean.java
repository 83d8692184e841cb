/*
 * Carries one option between screens either as a Parcel, written and read field by field, or
 * through Java serialization. id and name come from the constructors or setters, and contractType
 * from the three-argument constructor. display has no setter or constructor argument, so of the
 * code shown only the Parcel constructor fills it.
 */
package com.pelvara.app.oa.projects.contract.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * One option of a contract dictionary field. id -1 is the "empty" option; an option of the
 * contract type filter carries its type model.
 */
public class OptionsBean implements Parcelable, Serializable {

    private int id;
    private String name;
    private boolean display;
    private ContractTypeModel contractType;

    public OptionsBean() {
    }

    public OptionsBean(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public OptionsBean(int id, String name, ContractTypeModel contractType) {
        this.id = id;
        this.name = name;
        this.contractType = contractType;
    }

    /**
     * Reads in exactly the order writeToParcel writes: id, name, display as a byte, then
     * contractType as a Serializable; changing one side alone would misread every later field.
     */
    protected OptionsBean(Parcel in) {
        id = in.readInt();
        name = in.readString();
        display = in.readByte() != 0;
        contractType = (ContractTypeModel) in.readSerializable();
    }

    /**
     * Android looks up this public static CREATOR to rebuild options, and arrays of them, from a
     * Parcel.
     */
    public static final Creator<OptionsBean> CREATOR = new Creator<OptionsBean>() {
        @Override
        public OptionsBean createFromParcel(Parcel in) {
            return new OptionsBean(in);
        }

        @Override
        public OptionsBean[] newArray(int size) {
            return new OptionsBean[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(name);
        dest.writeByte((byte) (display ? 1 : 0));
        dest.writeSerializable(contractType);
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

    public boolean isDisplay() {
        return display;
    }

    public ContractTypeModel getContractType() {
        return contractType;
    }
}
