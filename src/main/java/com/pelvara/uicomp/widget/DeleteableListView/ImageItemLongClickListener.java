package com.pelvara.uicomp.widget.DeleteableListView;

import android.view.View;

/**
 * Tap on a picture in add mode, where the add button (tag -1) shares the grid.
 */
class ImageItemLongClickListener implements View.OnClickListener {

    private final DeleteableListView<?> listView;

    ImageItemLongClickListener(DeleteableListView<?> listView) {
        this.listView = listView;
    }

    @Override
    public void onClick(View v) {
        if (listView.mImageListener != null && v.getTag() instanceof Integer && (Integer) v.getTag() >= 0) {
            listView.mImageListener.onImageClicked((Integer) v.getTag());
        }
    }
}
