package com.pelvara.oa;

import android.view.View;

/**
 * The title bar of CreateOpportunityCommentActivity: back closes, "发送" uploads the photos and
 * posts the follow-up record.
 */
class OpportunityCommentTitleBarListener implements View.OnClickListener {
    private final CreateOpportunityCommentActivity activity;

    OpportunityCommentTitleBarListener(CreateOpportunityCommentActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.topbarBack) {
            activity.finish();
        } else if (v.getId() == R.id.topbarText) {
            activity.uploadPhotosAndSubmit();
        }
    }
}
