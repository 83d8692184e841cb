/*
 * Carries the state of one image edit between Android components as a Parcelable. It holds the
 * original and edited image Uris, a save file name, and the current filter, stamp and stamp
 * references. The filter, stamp and references travel inside the parcel as Serializable objects.
 * writeToParcel and createFromParcel must handle the six fields in the same order.
 */
package com.pelvara.oa.model;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

public class ImageEffectTransferModel implements Parcelable {
    
    public Uri mOriginalImageUri;
    public Uri mEffectedImageUri;
    public String mSavefileName;
    public ImageEffectFilterModel mCurrentFilter = null;
    public ImageEffectStampModel mCurrentStamp = null;
    public ImageEffectStampReferences mCurrentStampRef = null;
    
    @Override
    public int describeContents() {
        return 0;
    }
    
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A parcel is read back by position, not by name, so this order must match
        // createFromParcel exactly.
        dest.writeParcelable(mOriginalImageUri, flags);
        dest.writeParcelable(mEffectedImageUri, flags);
        dest.writeString(mSavefileName);
        dest.writeSerializable(mCurrentFilter);
        dest.writeSerializable(mCurrentStamp);
        dest.writeSerializable(mCurrentStampRef);
    }
    
    public static final Parcelable.Creator<ImageEffectTransferModel> CREATOR = new Parcelable.Creator<ImageEffectTransferModel>() {
        @Override
        public ImageEffectTransferModel createFromParcel(Parcel source) {
            ImageEffectTransferModel transfer = new ImageEffectTransferModel();
            // Uri's class loader is passed so the Uri objects can be rebuilt from the parcel.
            transfer.mOriginalImageUri = source.readParcelable(Uri.class.getClassLoader());
            transfer.mEffectedImageUri = source.readParcelable(Uri.class.getClassLoader());
            transfer.mSavefileName = source.readString();
            // Each cast expects the type written in this slot; a field written as null comes back
            // as null.
            transfer.mCurrentFilter = (ImageEffectFilterModel)source.readSerializable();
            transfer.mCurrentStamp = (ImageEffectStampModel)source.readSerializable();
            transfer.mCurrentStampRef = (ImageEffectStampReferences)source.readSerializable();
            return transfer;
        }

        @Override
        public ImageEffectTransferModel[] newArray(int size) {
            return new ImageEffectTransferModel[size];
        }
    };
}
