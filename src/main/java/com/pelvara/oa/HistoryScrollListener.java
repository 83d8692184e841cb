package com.pelvara.oa;

import android.view.View;
import android.widget.AbsListView;

/**
 * The messages of ChatMessageActivity: reaching the newest message clears the "new messages"
 * button; reaching the oldest unread one clears the unread banner.
 */
class HistoryScrollListener implements AbsListView.OnScrollListener {
    private final ChatMessageActivity activity;

    HistoryScrollListener(ChatMessageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount) {
            activity.newMessageCount = 0;
            activity.scrollDownButton.setVisibility(View.GONE);
        }
        if (activity.unreadTotal > 0 && firstVisibleItem <= Math.max(0, activity.messages.size() - activity.unreadTotal)) {
            activity.unreadBanner.setVisibility(View.GONE);
        }
    }
}
