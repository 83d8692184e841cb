package com.pelvara.oa;

import android.view.View;

import com.pelvara.uicomp.widget.photoview.ImageAttacher;

/**
 * A tap on the picture of ImageShowActivity closes it.
 */
class PhotoTapListener implements ImageAttacher.OnPhotoTapListener {
    private final ImageShowActivity activity;

    PhotoTapListener(ImageShowActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPhotoTap(View view, float x, float y) {
        activity.finish();
    }
}
