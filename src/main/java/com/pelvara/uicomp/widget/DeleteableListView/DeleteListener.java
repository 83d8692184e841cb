package com.pelvara.uicomp.widget.DeleteableListView;

/**
 * Told when the user deletes a file row (see DeleteableListView.setListener).
 */
public interface DeleteListener {
    void onItemDeleted(FileItem item);
}
