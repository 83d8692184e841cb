/*
 * Handles a tap on a file attached to a follow-up record. The tapped FileItem is copied into an
 * attachment model, and that model is passed with the activity to
 * CustomeDetailAttachmentView.clickFileAction.
 */
package com.pelvara.oa;

import com.pelvara.oa.model.BasicDetailModel$AttachmentNew;
import com.pelvara.oa.views.CustomeDetailAttachmentView;
import com.pelvara.uicomp.widget.AttachmentView.OnFileItemClickListener;
import com.pelvara.uicomp.widget.DeleteableListView.FileItem;

import java.util.List;

/**
 * A file of a follow-up record (CrmFollowUpActivity) opens, or downloads first.
 */
class FollowUpFileClickListener implements OnFileItemClickListener {
    private final CrmFollowUpActivity activity;

    FollowUpFileClickListener(CrmFollowUpActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFileItemClick(int position, List<FileItem> files) {
        // A null list or an index outside the list ends the tap; position 2 of a two-file list is
        // ignored.
        if (files == null || position < 0 || position >= files.size()) {
            return;
        }
        FileItem file = files.get(position);
        // Only the id, name, size and remote URL are copied; any other attachment fields keep
        // their defaults.
        BasicDetailModel$AttachmentNew attachment = new BasicDetailModel$AttachmentNew();
        attachment.id = file.getFileid();
        attachment.name = file.getName();
        attachment.length = file.getSize();
        attachment.url = file.getRemotesrc();
        CustomeDetailAttachmentView.clickFileAction(attachment, activity);
    }
}
