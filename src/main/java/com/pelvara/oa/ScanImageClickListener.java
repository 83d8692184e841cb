package com.pelvara.oa;

import android.view.View;

/**
 * The action text of ScanImagesActivity closes the picture viewer.
 */
class ScanImageClickListener implements View.OnClickListener {
    private final ScanImagesActivity activity;

    ScanImageClickListener(ScanImagesActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
