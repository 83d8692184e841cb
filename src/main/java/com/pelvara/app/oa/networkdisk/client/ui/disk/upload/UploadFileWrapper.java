/*
 * Pairs a File with an int type and makes the pair Parcelable, so it can be sent in an Intent or
 * Bundle. The factories go through create, and wrap uses type 1.
 */
package com.pelvara.app.oa.networkdisk.client.ui.disk.upload;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class UploadFileWrapper implements Parcelable {

    private int type;
    private File file;

    private UploadFileWrapper(File file, int type) {
        this.file = file;
        this.type = type;
    }

    /**
     * Wraps each file with the same type and keeps the list order. An empty list gives an empty
     * list.
     */
    public static List<UploadFileWrapper> wrapFiles(@NonNull List<File> files, int type) {
        List<UploadFileWrapper> wrappers = new ArrayList<>();
        for (File file : files) {
            wrappers.add(create(file, type));
        }
        return wrappers;
    }

    public static UploadFileWrapper wrap(@NonNull File file) {
        return create(file, 1);
    }

    public static UploadFileWrapper create(@NonNull File file, int type) {
        UploadFileWrapper wrapper = new UploadFileWrapper(file, type);
        wrapper.file = file;
        wrapper.type = type;
        return wrapper;
    }

    public File getFile() {
        return file;
    }

    public int getType() {
        return type;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the type, then the file. The parcel constructor must read them back in that same
     * order.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.type);
        dest.writeSerializable(this.file);
    }

    /**
     * Rebuilds a wrapper for CREATOR by reading the int type and then the serialized File.
     */
    UploadFileWrapper(Parcel parcel) {
        type = parcel.readInt();
        file = (File) parcel.readSerializable();
    }

    public static final Creator<UploadFileWrapper> CREATOR = new Creator<UploadFileWrapper>() {
        @Override
        public UploadFileWrapper createFromParcel(Parcel source) {
            return new UploadFileWrapper(source);
        }

        @Override
        public UploadFileWrapper[] newArray(int size) {
            return new UploadFileWrapper[size];
        }
    };
}
