/*
 * Forwards a tap on one file row to the view's fileItemClickListener, with the slot index and the
 * file list captured at construction. The listener is read at tap time, so one set later still
 * gets taps.
 */
package com.pelvara.uicomp.widget.AttachmentView;

import android.view.View;

import com.pelvara.uicomp.widget.DeleteableListView.FileItem;

import java.util.List;

/**
 * Tap on the file row in one slot of setFiles.
 */
class FileClickHandler implements View.OnClickListener {

    private final AttachmentView view;
    private final int position;
    private final List<FileItem> files;

    FileClickHandler(AttachmentView view, int position, List<FileItem> files) {
        this.view = view;
        this.position = position;
        this.files = files;
    }

    @Override
    public void onClick(View v) {
        if (view.fileItemClickListener != null) {
            view.fileItemClickListener.onFileItemClick(position, files);
        }
    }
}
