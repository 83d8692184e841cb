/*
 * Pairs a local File with an integer upload type so the two can travel together inside an Intent.
 * Factory methods build a single wrapper or a list of them; a lone file gets type 1 by default.
 * The Parcelable side writes the type and then the file, and reads them back in that same order.
 */
package com.pelvara.app.oa.networkdisk.uploader;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class UploadFileWrapper implements Parcelable {

    private File file;
    private int uploadType;

    private UploadFileWrapper(File file, int uploadType) {
        this.file = file;
        this.uploadType = uploadType;
    }

    public static UploadFileWrapper fromFile(@NonNull File file) {
        return fromFileAndType(file, 1);
    }

    public static UploadFileWrapper fromFileAndType(@NonNull File file, int uploadType) {
        return new UploadFileWrapper(file, uploadType);
    }

    /**
     * Builds one wrapper per file, all with the same type, in list order; an empty list gives an
     * empty result.
     */
    public static List<UploadFileWrapper> fromFiles(@NonNull List<File> lst, int uploadType) {
        List<UploadFileWrapper> result = new ArrayList<UploadFileWrapper>();
        for (File file : lst) {
            result.add(fromFileAndType(file, uploadType));
        }
        return result;
    }

    /**
     * Reads the fields in the order writeToParcel writes them: the int first, then the serialized
     * File. Changing the order on either side alone breaks unmarshalling.
     */
    UploadFileWrapper(Parcel in) {
        uploadType = in.readInt();
        file = (File) in.readSerializable();
    }

    public int getUploadType() {
        return uploadType;
    }

    public File getFile() {
        return file;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(uploadType);
        dest.writeSerializable(file);
    }

    public static final Parcelable.Creator<UploadFileWrapper> CREATOR = new Parcelable.Creator<UploadFileWrapper>() {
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
