/*
 * Serves the result lists of ContactBookGlobalSearchActivity and SearchByTypeActivity. It hides
 * the keyboard when the user starts dragging, and shows a back-to-top button while the first row
 * is scrolled away.
 */
package com.pelvara.oa;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;

/**
 * Scrolling a search result list hides the keyboard and shows the back-to-top button once the
 * first row is off screen (ContactBookGlobalSearchActivity, SearchByTypeActivity).
 */
class ListScrollListener implements AbsListView.OnScrollListener {
    /**
     * Held as a plain Activity so both screens can share the listener.
     */
    private final android.app.Activity activity;
    private final View backToTop;

    /**
     * Each constructor takes the back-to-top view from its own screen's field.
     */
    ListScrollListener(ContactBookGlobalSearchActivity activity) {
        this.activity = activity;
        this.backToTop = activity.backToTopView;
    }

    ListScrollListener(SearchByTypeActivity activity) {
        this.activity = activity;
        this.backToTop = activity.backTopView;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Only a drag by the finger hides the keyboard; a fling or coming to rest does not.
        if (scrollState == SCROLL_STATE_TOUCH_SCROLL) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (backToTop != null) {
            // Runs on every scroll step. Header rows count in firstVisibleItem, so a header
            // scrolled off also shows the button.
            backToTop.setVisibility(firstVisibleItem > 0 ? View.VISIBLE : View.GONE);
        }
    }
}
