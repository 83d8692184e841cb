package com.pelvara.uicomp.widget.AttachmentView;

import com.pelvara.uicomp.widget.DeleteableListView.FileItem;

import java.util.List;

/**
 * Told when the user taps a file row: its position and the files shown.
 */
public interface OnFileItemClickListener {
    void onFileItemClick(int position, List<FileItem> files);
}
