package com.pelvara.oa;

import android.content.Intent;
import android.provider.MediaStore;

import com.pelvara.oa.util.CameraPhotoUtils;
import com.pelvara.oa.util.PhotoEditorView;

/**
 * The avatar of RegisterStepThreeActivity: "拍照" takes a photo (request 1, its path kept in
 * titleText), "从相册选择" picks one from the gallery (request 0); both then go through the photo
 * editor.
 */
class AvatarEditorListener implements PhotoEditorView.EditorListener {
    private final RegisterStepThreeActivity activity;

    AvatarEditorListener(RegisterStepThreeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onTakePhoto() {
        CameraPhotoUtils.openCamera(activity);
        activity.titleText = CameraPhotoUtils.cameraPhotoPath;
    }

    @Override
    public void onPickPhoto() {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        activity.startActivityForResult(intent, 0);
    }
}
