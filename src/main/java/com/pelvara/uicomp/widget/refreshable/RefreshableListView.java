/*
 * Puts a plain ListView inside PullToRefreshBase, and supplies the static tests of whether a list
 * sits at its first or last row, which PullToRefreshPinnedListView also uses.
 */
package com.pelvara.uicomp.widget.refreshable;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

/**
 * A ListView that can be pulled to refresh.
 */
public class RefreshableListView extends PullToRefreshBase<ListView> {

    public RefreshableListView(Context context) {
        super(context);
    }

    public RefreshableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ListView createRefreshableView(Context context, AttributeSet attrs) {
        ListView listView = new ListView(context, attrs);
        // Clears the id the inner list took from the shared attrs, so the id belongs only to the
        // outer view.
        listView.setId(View.NO_ID);
        return listView;
    }

    @Override
    protected boolean isReadyForPullStart() {
        return isAtStart(getRefreshableView());
    }

    @Override
    protected boolean isReadyForPullEnd() {
        return isAtEnd(getRefreshableView());
    }

    /**
     * An empty list counts as at its start. Otherwise the first item must be the first child and
     * its top must not be above the top padding.
     */
    static boolean isAtStart(ListView list) {
        if (list.getChildCount() == 0) {
            return true;
        }
        return list.getFirstVisiblePosition() == 0 && list.getChildAt(0).getTop() >= list.getPaddingTop();
    }

    /**
     * No items or no children count as at the end. Otherwise the last item must be showing and its
     * bottom must lie within the list's height less its bottom padding.
     */
    static boolean isAtEnd(ListView list) {
        int count = list.getCount();
        if (count == 0 || list.getChildCount() == 0) {
            return true;
        }
        View last = list.getChildAt(list.getChildCount() - 1);
        return list.getLastVisiblePosition() == count - 1 && last.getBottom() <= list.getHeight() - list.getPaddingBottom();
    }
}
