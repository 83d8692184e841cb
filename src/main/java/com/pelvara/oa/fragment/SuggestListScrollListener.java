/*
 * Follows the scrolling of the day list and copies the first visible day into
 * SuggestScheduleListFragment: its index as pageIndex, its time key as the selectedDay string, and
 * its formatted date into the title view when that view exists.
 */
package com.pelvara.oa.fragment;

import android.widget.AbsListView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Keeps SuggestScheduleListFragment's current day (title, page index, selected day key) on the
 * first day shown.
 */
class SuggestListScrollListener implements AbsListView.OnScrollListener {
    private final SuggestScheduleListFragment fragment;

    SuggestListScrollListener(SuggestScheduleListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Calls made while timeKeys is empty or shorter than the list's position are ignored.
        if (firstVisibleItem < 0 || firstVisibleItem >= fragment.timeKeys.size()) {
            return;
        }
        fragment.pageIndex = firstVisibleItem;
        long day = fragment.timeKeys.get(firstVisibleItem);
        fragment.selectedDay = String.valueOf(day);
        if (fragment.titleView != null) {
            // Uses the same date pattern as SuggestDayView's title, so the header reads like the
            // day rows.
            fragment.titleView.setText(new SimpleDateFormat("yyyy-MM-dd EEE", Locale.getDefault()).format(new Date(day)));
        }
    }
}
