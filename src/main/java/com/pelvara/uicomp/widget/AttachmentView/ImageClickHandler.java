/*
 * Forwards a thumbnail tap to the view's imageItemClickListener with its slot index. Both the
 * listener and the path list are read from the view at tap time, not when the handler is built.
 */
package com.pelvara.uicomp.widget.AttachmentView;

import android.view.View;

/**
 * Tap on the thumbnail in one slot of setImages.
 */
class ImageClickHandler implements View.OnClickListener {

    private final AttachmentView view;
    private final int position;

    ImageClickHandler(AttachmentView view, int position) {
        this.view = view;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        if (view.imageItemClickListener != null) {
            view.imageItemClickListener.onImageItemClick(position, view.getPathList());
        }
    }
}
