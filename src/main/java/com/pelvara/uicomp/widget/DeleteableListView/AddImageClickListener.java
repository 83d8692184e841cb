/*
 * Tells the list view's mImageAddListener of a tap on the add-picture button. The field is read at
 * each tap, and a null listener makes the tap do nothing.
 */
package com.pelvara.uicomp.widget.DeleteableListView;

import android.view.View;

/**
 * Tap on the add-picture button.
 */
class AddImageClickListener implements View.OnClickListener {

    private final DeleteableListView<?> listView;

    AddImageClickListener(DeleteableListView<?> listView) {
        this.listView = listView;
    }

    @Override
    public void onClick(View v) {
        if (listView.mImageAddListener != null) {
            listView.mImageAddListener.onAddImage();
        }
    }
}
