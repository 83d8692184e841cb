package com.pelvara.oa;

import android.view.View;

/**
 * The "unread comments" bar of WorkDetailActivity: shows every comment and hides the bar.
 */
class ShowAllCommentsClickListener implements View.OnClickListener {
    private final WorkDetailActivity activity;
    private final int hiddenCount;

    ShowAllCommentsClickListener(WorkDetailActivity activity, int hiddenCount) {
        this.activity = activity;
        this.hiddenCount = hiddenCount;
    }

    @Override
    public void onClick(View v) {
        activity.unreadCommentsBar.setVisibility(View.GONE);
        activity.commentAdapter.setChatList(activity.allComments);
        activity.commentAdapter.notifyDataSetChanged();
    }
}
