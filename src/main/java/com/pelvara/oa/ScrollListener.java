package com.pelvara.oa;

import android.widget.AbsListView;

/**
 * While PostDetailActivity's list scrolls, the floating file count shows once the post's own
 * attachment area has scrolled out of sight.
 */
class ScrollListener implements AbsListView.OnScrollListener {
    private final PostDetailActivity activity;

    ScrollListener(PostDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (activity.attachmentView == null || activity.moreCommentsButton == null) {
            return;
        }
        int[] location = new int[2];
        activity.attachmentView.getLocationOnScreen(location);
        activity.moreCommentsButton.setVisibility(PostDetailActivity.getMoreButtonVisibility(activity, location[1]));
    }
}
