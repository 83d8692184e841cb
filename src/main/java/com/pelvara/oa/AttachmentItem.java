package com.pelvara.oa;

import android.content.Context;

import com.pelvara.uicomp.widget.DeleteableListView.FileItem;

/**
 * A row of a screen's attachment list (DeleteableListView): a file (name, size, local record id,
 * type icon, server file id, url) or the linked customer (name, id, customer icon).
 */
public class AttachmentItem extends FileItem {

    public AttachmentItem(Context context, String name, String size, Long recordId, int iconRes, String fileId,
                          String url) {
        super(name, size, recordId == null ? 0L : recordId, iconRes, fileId, url);
    }
}
