/*
 * One listener serves two detail screens: each constructor sets one activity field, and onScroll
 * branches on whichever is set. On each scroll it measures where the attachment area is on screen.
 * The activity's static helpers then turn that position into a visibility for the floating count.
 */
package com.pelvara.oa;

import android.view.View;
import android.widget.AbsListView;

/**
 * While a detail's list scrolls, the floating file count (ARADetailActivity) or like count
 * (WorkDetailActivity) shows once the item's own attachment area has scrolled out of sight.
 */
class DetailScrollListener implements AbsListView.OnScrollListener {
    /**
     * Only the field of the constructor used is set; the other stays null.
     */
    private ARADetailActivity araActivity;
    private WorkDetailActivity workActivity;

    DetailScrollListener(ARADetailActivity activity) {
        this.araActivity = activity;
    }

    DetailScrollListener(WorkDetailActivity activity) {
        this.workActivity = activity;
    }

    /**
     * Changes of scroll state are ignored; only the current position matters.
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (araActivity != null) {
            // Nothing is measured until both views exist.
            if (araActivity.attachmentView == null || araActivity.moreCommentsButton == null) {
                return;
            }
            // location[1] is the screen y of the attachment view's top; the helper turns it into a
            // visibility.
            int[] location = new int[2];
            araActivity.attachmentView.getLocationOnScreen(location);
            araActivity.moreCommentsButton.setVisibility(
                    ARADetailActivity.getAttachmentCountVisibility(araActivity, location[1]));
        } else if (workActivity != null) {
            if (workActivity.attachmentView == null || workActivity.likesCountText == null) {
                return;
            }
            // The work screen measures through its own helper and applies the result through
            // setLikeCountVisibility instead of setting it directly.
            int top = WorkDetailActivity.getScreenTop(workActivity, workActivity.attachmentView);
            WorkDetailActivity.setLikeCountVisibility(workActivity,
                    WorkDetailActivity.getLikeCountVisibility(workActivity, top));
        }
    }
}
