package com.pelvara.oa;

import android.view.View;
import android.widget.AbsListView;

/**
 * The list of NotificationCenterActivity: the "to top" button shows once the first rows scrolled
 * away.
 */
class CenterScrollListener implements AbsListView.OnScrollListener {
    private final NotificationCenterActivity activity;

    CenterScrollListener(NotificationCenterActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        activity.scrollToTopButton.setVisibility(firstVisibleItem > 3 ? View.VISIBLE : View.GONE);
    }
}
