/*
 * One listener serving two screens, picked by the constructor used. Built with an
 * ARADetailActivity, it acts as a view click handler that hides the detail container and shows the
 * receipt row. Built with a ScheduleDetailActivity, it acts as an attachment list handler that
 * opens the tapped file. Each method returns at once when its own activity field is null, so the
 * other screen's callback does nothing.
 */
package com.pelvara.oa;

import android.view.View;

import com.pelvara.oa.model.BasicDetailModel$AttachmentNew;
import com.pelvara.oa.views.CustomeDetailAttachmentView;
import com.pelvara.uicomp.widget.AttachmentView.OnFileItemClickListener;
import com.pelvara.uicomp.widget.DeleteableListView.FileItem;

import java.util.List;

/**
 * ARADetailActivity: the second header tab shows the read receipts (and hides the details).
 * ScheduleDetailActivity: a file of the schedule opens, or is downloaded first.
 */
class FileItemClickListener implements View.OnClickListener, OnFileItemClickListener {
    private ARADetailActivity araActivity;
    private ScheduleDetailActivity scheduleActivity;

    FileItemClickListener(ARADetailActivity activity) {
        this.araActivity = activity;
    }

    FileItemClickListener(ScheduleDetailActivity activity) {
        this.scheduleActivity = activity;
    }

    @Override
    public void onClick(View v) {
        if (araActivity == null) {
            return;
        }
        if (araActivity.detailContainer != null) {
            araActivity.detailContainer.setVisibility(View.GONE);
        }
        if (araActivity.receiptRow != null) {
            araActivity.receiptRow.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onFileItemClick(int position, List<FileItem> files) {
        // Rejects a missing list or an index outside it before get is called; for example,
        // position 3 in a list of three files returns quietly.
        if (scheduleActivity == null || files == null || position < 0 || position >= files.size()) {
            return;
        }
        FileItem file = files.get(position);
        BasicDetailModel$AttachmentNew attachment = new BasicDetailModel$AttachmentNew();
        attachment.id = file.getFileid();
        attachment.name = file.getName();
        attachment.length = file.getSize();
        attachment.url = file.getRemotesrc();
        CustomeDetailAttachmentView.clickFileAction(attachment, scheduleActivity);
    }
}
