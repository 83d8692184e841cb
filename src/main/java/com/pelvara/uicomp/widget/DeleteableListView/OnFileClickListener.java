package com.pelvara.uicomp.widget.DeleteableListView;

/**
 * Told when the user taps a file row.
 */
public interface OnFileClickListener {
    void onFileClick(FileItem item);
}
