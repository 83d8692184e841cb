/*
 * Passes the FileItem this row was built with to the list view's mFileListener on each tap. The
 * listener is read at tap time, and the tap does nothing when it is null.
 */
package com.pelvara.uicomp.widget.DeleteableListView;

import android.view.View;

/**
 * Tap on a file row.
 */
class FileItemClickListener implements View.OnClickListener {

    private final DeleteableListView<?> listView;
    private final FileItem item;

    FileItemClickListener(DeleteableListView<?> listView, View row, FileItem item) {
        this.listView = listView;
        this.item = item;
    }

    @Override
    public void onClick(View v) {
        if (listView.mFileListener != null) {
            listView.mFileListener.onFileClick(item);
        }
    }
}
