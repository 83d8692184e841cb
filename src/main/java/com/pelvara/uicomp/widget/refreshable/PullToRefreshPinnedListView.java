/*
 * Puts a PinnedHeaderListView inside PullToRefreshBase and reuses RefreshableListView's static
 * start and end checks to decide when a pull may begin.
 */
package com.pelvara.uicomp.widget.refreshable;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * A PinnedHeaderListView that can be pulled to refresh.
 */
public class PullToRefreshPinnedListView extends PullToRefreshBase<PinnedHeaderListView> {

    public PullToRefreshPinnedListView(Context context) {
        super(context);
    }

    public PullToRefreshPinnedListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected PinnedHeaderListView createRefreshableView(Context context, AttributeSet attrs) {
        PinnedHeaderListView listView = new PinnedHeaderListView(context, attrs);
        // The inner list is built from this view's own attrs, so it would take the same
        // android:id; clearing it leaves the id to the outer view alone.
        listView.setId(View.NO_ID);
        return listView;
    }

    @Override
    protected boolean isReadyForPullStart() {
        // Uses the same row tests as RefreshableListView, which work on any ListView.
        return RefreshableListView.isAtStart(getRefreshableView());
    }

    @Override
    protected boolean isReadyForPullEnd() {
        return RefreshableListView.isAtEnd(getRefreshableView());
    }
}
