package com.pelvara.oa;

import com.pelvara.uicomp.widget.DeleteableListView.DeleteListener;
import com.pelvara.uicomp.widget.DeleteableListView.FileItem;

/**
 * A file removed from a record's attachments on ReceivableMoneyRecordActivity: it leaves the
 * record's files and the record is saved.
 */
class ImageListListener implements DeleteListener {
    private final ReceivableMoneyRecordActivity activity;

    ImageListListener(ReceivableMoneyRecordActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemDeleted(FileItem item) {
        new ListListener(activity).onItemDeleted(item);
        activity.attachmentPaths = activity.listView.getPathList();
        activity.submit(false);
    }
}
