package com.pelvara.oa;

import android.widget.AbsListView;

/**
 * While TaskDetailActivity's list scrolls, the floating file count shows once the task's own
 * attachment list has scrolled out of sight.
 */
class TaskDetailScrollListener implements AbsListView.OnScrollListener {
    private final TaskDetailActivity activity;

    TaskDetailScrollListener(TaskDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (activity.newAttachmentView == null || activity.moreCommentsButton == null) {
            return;
        }
        int[] location = new int[2];
        activity.newAttachmentView.getLocationOnScreen(location);
        activity.moreCommentsButton.setVisibility(activity.resolveNewAttachmentVisibility(location[1]));
    }
}
