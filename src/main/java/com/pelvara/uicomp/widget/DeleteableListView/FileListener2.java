package com.pelvara.uicomp.widget.DeleteableListView;

/**
 * Told when the user taps a file row.
 */
public interface FileListener2 {
    void onFileClick(FileItem item);
}
