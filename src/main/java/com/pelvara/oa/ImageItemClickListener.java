/*
 * Opens the picture viewer from a tapped attachment picture on ScheduleDetailActivity, through
 * AttachmentClickListener.open with all picture paths and the tapped position.
 */
package com.pelvara.oa;

import com.pelvara.uicomp.widget.AttachmentView.OnImageItemClickListener;

import java.util.List;

/**
 * A picture of ScheduleDetailActivity's attachments opens the picture viewer at it.
 */
class ImageItemClickListener implements OnImageItemClickListener {
    private final ScheduleDetailActivity activity;

    ImageItemClickListener(ScheduleDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onImageItemClick(int position, List<String> pathList) {
        // A null or empty path list opens nothing, since there is no picture to show.
        if (pathList == null || pathList.isEmpty()) {
            return;
        }
        AttachmentClickListener.open(activity, pathList.toArray(new String[pathList.size()]), position);
    }
}
