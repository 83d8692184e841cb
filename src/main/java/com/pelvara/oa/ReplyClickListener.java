package com.pelvara.oa;

import android.view.View;

/**
 * The title bar of CrmCommentActivity: back closes, "发送" uploads the photos and sends the reply.
 */
class ReplyClickListener implements View.OnClickListener {
    private final CrmCommentActivity activity;

    ReplyClickListener(CrmCommentActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.topbarBack) {
            activity.finish();
        } else if (v.getId() == R.id.topbarText) {
            activity.uploadPhotosAndReply();
        }
    }
}
