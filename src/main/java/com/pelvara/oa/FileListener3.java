/*
 * Turns a tapped attachment row into a BasicDetailModel$AttachmentNew and hands it, together with
 * the activity, to CustomeDetailAttachmentView.clickFileAction.
 */
package com.pelvara.oa;

import com.pelvara.oa.model.BasicDetailModel$AttachmentNew;
import com.pelvara.oa.views.CustomeDetailAttachmentView;
import com.pelvara.uicomp.widget.DeleteableListView.FileItem;
import com.pelvara.uicomp.widget.DeleteableListView.OnFileClickListener;

/**
 * A tap on a file row of a PhotoChooseActicity attachment list opens (or downloads) the file.
 */
class FileListener3 implements OnFileClickListener {
    private final PhotoChooseActicity activity;

    FileListener3(PhotoChooseActicity activity) {
        this.activity = activity;
    }

    @Override
    public void onFileClick(FileItem item) {
        if (item == null) {
            return;
        }
        // The attachment is built from only the row's file id, name, size and remote url. A null
        // item was already ignored above.
        BasicDetailModel$AttachmentNew attachment = new BasicDetailModel$AttachmentNew();
        attachment.id = item.getFileid();
        attachment.name = item.getName();
        attachment.length = item.getSize();
        attachment.url = item.getRemotesrc();
        CustomeDetailAttachmentView.clickFileAction(attachment, activity);
    }
}
