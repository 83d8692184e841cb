/*
 * Hands the announcement's attachment array and the tapped picture's index to
 * AttachmentClickListener.open, which starts the viewer at that index and does nothing when there
 * are no attachments.
 */
package com.pelvara.oa;

import android.view.View;

import com.pelvara.oa.model.BasicDetailModel;

/**
 * A picture of AnnouncementDetailActivity's announcement opens the picture viewer there.
 */
class AttachmentImageClickListener implements View.OnClickListener {
    private final AnnouncementDetailActivity activity;
    private final BasicDetailModel announcement;
    private final int index;

    AttachmentImageClickListener(AnnouncementDetailActivity activity, BasicDetailModel announcement, int index) {
        this.activity = activity;
        this.announcement = announcement;
        this.index = index;
    }

    @Override
    public void onClick(View v) {
        // announcement must be non-null here; only its attachments are checked.
        AttachmentClickListener.open(activity, announcement.attachments, index);
    }
}
