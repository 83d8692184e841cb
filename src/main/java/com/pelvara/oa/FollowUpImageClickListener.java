package com.pelvara.oa;

import com.pelvara.uicomp.widget.AttachmentView.OnImageItemClickListener;

import java.util.List;

/**
 * A picture of a follow-up record (CrmFollowUpActivity) opens the picture viewer at it.
 */
class FollowUpImageClickListener implements OnImageItemClickListener {
    private final CrmFollowUpActivity activity;

    FollowUpImageClickListener(CrmFollowUpActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onImageItemClick(int position, List<String> pathList) {
        if (pathList != null && !pathList.isEmpty()) {
            AttachmentClickListener.open(activity, pathList.toArray(new String[pathList.size()]), position);
        }
    }
}
