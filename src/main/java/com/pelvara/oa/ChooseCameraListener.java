package com.pelvara.oa;

import android.view.View;

import com.pelvara.oa.util.CameraPhotoUtils;

/**
 * The camera entry of a PhotoChooseActicity picker bar: takes a photo (request 1); the shot is
 * added from CameraPhotoUtils.cameraPhotoPath when it comes back.
 */
class ChooseCameraListener implements View.OnClickListener {
    private final PhotoChooseActicity activity;

    ChooseCameraListener(PhotoChooseActicity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.picPath = null;
        CameraPhotoUtils.openCamera(activity);
    }
}
