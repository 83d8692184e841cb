package com.pelvara.oa;

import android.view.View;

/**
 * The title bar of FollowRecordActivity: back closes, "发送" uploads the photos and posts the
 * follow-up record.
 */
class FollowRecordClickListener implements View.OnClickListener {
    private final FollowRecordActivity activity;

    FollowRecordClickListener(FollowRecordActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.navigation_bar_back_layout) {
            activity.finish();
        } else if (v.getId() == R.id.navigation_bar_title) {
            FollowRecordActivity.sendComment(activity);
        }
    }
}
