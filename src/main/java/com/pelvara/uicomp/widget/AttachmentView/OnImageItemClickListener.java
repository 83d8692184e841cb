package com.pelvara.uicomp.widget.AttachmentView;

import java.util.List;

/**
 * Told when the user taps a thumbnail: its position and the pictures shown.
 */
public interface OnImageItemClickListener {
    void onImageItemClick(int position, List<String> pathList);
}
