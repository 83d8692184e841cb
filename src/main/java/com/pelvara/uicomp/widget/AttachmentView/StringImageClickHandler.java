package com.pelvara.uicomp.widget.AttachmentView;

import android.view.View;

/**
 * Tap on the thumbnail in one slot of the string list of pictures.
 */
class StringImageClickHandler implements View.OnClickListener {

    private final AttachmentView view;
    private final int position;

    StringImageClickHandler(AttachmentView view, int position) {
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
