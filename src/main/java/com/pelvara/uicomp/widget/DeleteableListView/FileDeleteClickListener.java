/*
 * Deletes one file row. It removes the row's view from the list's parent and drops its FileItem
 * from the list's file data. Then it tells deleteListener with the item and mDeleteableListener
 * with the item's name and file id.
 */
package com.pelvara.uicomp.widget.DeleteableListView;

import android.view.View;

/**
 * Delete button of a file row: removes the row and tells the delete listener.
 */
class FileDeleteClickListener implements View.OnClickListener {

    private final DeleteableListView<?> listView;
    private final View row;
    private final FileItem item;

    FileDeleteClickListener(DeleteableListView<?> listView, View row, FileItem item) {
        this.listView = listView;
        this.row = row;
        this.item = item;
    }

    @Override
    public void onClick(View v) {
        listView.parent.removeView(row);
        // Done before either listener runs, so both see the data without the item.
        listView.getFilesData().remove(item);
        if (listView.deleteListener != null) {
            listView.deleteListener.onItemDeleted(item);
        }
        if (listView.mDeleteableListener != null) {
            listView.mDeleteableListener.onFileChanged(item.getName(), item.getFileid());
        }
    }
}
