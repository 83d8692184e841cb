/*
 * Builds or wraps the intent that opens MultiImagePickerActivity, keeping both extra keys in one
 * place: a caller creates it with an album name, may add the chosen paths, then starts it for a
 * result.
 */
package com.pelvara.oa.mail.activity.multipicker;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

/**
 * The intent between the album list and the photo grid: the album to show ("BucketName") and the
 * chosen file paths ("key_path_list").
 */
public class ChoosePhotosActivityIntentWrapper {
    private static final String KEY_BUCKET_NAME = "BucketName";
    private static final String KEY_PATH_LIST = "key_path_list";

    private final Intent mIntent;

    public ChoosePhotosActivityIntentWrapper(Intent intent) {
        mIntent = intent;
    }

    public ChoosePhotosActivityIntentWrapper(Context context, String bucketName) {
        mIntent = new Intent(context, MultiImagePickerActivity.class);
        mIntent.putExtra(KEY_BUCKET_NAME, bucketName);
    }

    public void setAssetPathList(List<String> paths) {
        // Copies into a new ArrayList, since the extra needs that type; later changes to the
        // caller's list do not reach the intent.
        mIntent.putStringArrayListExtra(KEY_PATH_LIST, new ArrayList<String>(paths));
    }

    public Intent getIntent() {
        return mIntent;
    }

    public void startActivityForResult(Activity activity, int requestCode) {
        activity.startActivityForResult(mIntent, requestCode);
    }
}
