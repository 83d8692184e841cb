package com.pelvara.oa.dialog;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import com.pelvara.oa.R;
import com.pelvara.oa.photo.PhotoAlbumActivity;
import com.pelvara.oa.util.CameraPhotoUtils;

/**
 * "拍照" / "从相册选择" / "取消". The camera writes to cameraPath (a new file when it is empty; the
 * path is in CameraPhotoUtils.cameraPhotoPath) and answers with request code 1. The album answers with
 * request 0 and the picked image's uri as data (type 0), or, for any other type, opens the app's
 * album (PhotoAlbumActivity, multi-select) which answers request 3 with a "pathList" extra.
 */
public class PhotoChooseDialog extends BaseDialog {

    public static final int REQUEST_ALBUM = 0;
    public static final int REQUEST_CAMERA = 1;
    public static final int REQUEST_MULTI_ALBUM = 3;

    protected final Activity activity;
    protected final String cameraPath;
    protected final int type;

    public PhotoChooseDialog(Activity activity, String cameraPath, int type) {
        super(activity);
        this.activity = activity;
        this.cameraPath = cameraPath;
        this.type = type;
        LinearLayout panel = createPanel();
        addOption(panel, 0, "拍照", TEXT_COLOR, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                openCamera();
            }
        });
        addOption(panel, 0, "从相册选择", TEXT_COLOR, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                openAlbum();
            }
        });
        addOption(panel, R.id.dialog_cancel_btn, "取消", HINT_COLOR, dismissOnClick());
        setPanel(panel, true);
    }

    protected void openCamera() {
        if (TextUtils.isEmpty(cameraPath)) {
            CameraPhotoUtils.openCamera(activity);
        } else {
            CameraPhotoUtils.openCamera(activity, cameraPath);
        }
    }

    protected void openAlbum() {
        if (type == 0) {
            Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            try {
                activity.startActivityForResult(intent, REQUEST_ALBUM);
                return;
            } catch (ActivityNotFoundException e) {
                // no gallery app: fall back to the app's album
            }
        }
        activity.startActivityForResult(albumIntent(), REQUEST_MULTI_ALBUM);
    }

    protected Intent albumIntent() {
        return new Intent(activity, PhotoAlbumActivity.class);
    }
}
