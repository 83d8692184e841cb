/*
 * Removes from CommentActivity's attachments the first file that matches a deleted list item, by
 * file id or else by record id.
 */
package com.pelvara.oa;

import com.pelvara.oa.dao.MyFile;
import com.pelvara.uicomp.widget.DeleteableListView.DeleteListener;
import com.pelvara.uicomp.widget.DeleteableListView.FileItem;

import java.util.Iterator;

/**
 * A file removed from the attachments of CommentActivity leaves the chosen files.
 */
class FileListener implements DeleteListener {
    private final CommentActivity activity;

    FileListener(CommentActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemDeleted(FileItem item) {
        if (item == null) {
            return;
        }
        Iterator<MyFile> it = activity.attachments.iterator();
        while (it.hasNext()) {
            MyFile file = it.next();
            // Either match counts, and the null checks keep a file without an id from being
            // compared. The return after remove stops at the first hit, so at most one file leaves
            // the list per deletion.
            if ((file.getFileid() != null && file.getFileid().equals(item.getFileid()))
                    || (file.getRecordid() != null && file.getRecordid() == item.getRecordId())) {
                it.remove();
                return;
            }
        }
    }
}
