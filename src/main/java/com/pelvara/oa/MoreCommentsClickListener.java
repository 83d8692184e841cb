/*
 * On click, hides the tapped view, hands the comment adapter the activity's full comments list and
 * refreshes it, so every comment is shown.
 */
package com.pelvara.oa;

import android.view.View;

/**
 * "更多评论" on ScheduleDetailActivity: shows every comment and hides the row.
 */
class MoreCommentsClickListener implements View.OnClickListener {
    private final ScheduleDetailActivity activity;
    private final int hiddenCount;

    MoreCommentsClickListener(ScheduleDetailActivity activity, int hiddenCount) {
        this.activity = activity;
        this.hiddenCount = hiddenCount;
    }

    @Override
    public void onClick(View v) {
        v.setVisibility(View.GONE);
        activity.commentAdapter.setChatList(activity.comments);
        activity.commentAdapter.notifyDataSetChanged();
    }
}
