package com.pelvara.uicomp.widget.DeleteableListView;

import android.view.View;

/**
 * Tap on a picture: the image listener gets the picture's index (its tag).
 */
class ImageItemClickListener implements View.OnClickListener {

    private final DeleteableListView<?> listView;

    ImageItemClickListener(DeleteableListView<?> listView) {
        this.listView = listView;
    }

    @Override
    public void onClick(View v) {
        if (listView.mImageListener != null && v.getTag() instanceof Integer) {
            listView.mImageListener.onImageClicked((Integer) v.getTag());
        }
    }
}
