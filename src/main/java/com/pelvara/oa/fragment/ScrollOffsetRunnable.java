/*
 * Scrolls SuggestScheduleListFragment's day list to a given day and records that day as the
 * fragment's pageIndex and selectedDay; run() uses the middle day of the loaded data, and only
 * once the fragment has an activity and suggestData.
 */
package com.pelvara.oa.fragment;

/**
 * Scrolls SuggestScheduleListFragment's selected day down to its working hours (offset pixels
 * into the day).
 */
class ScrollOffsetRunnable implements Runnable {
    private final SuggestScheduleListFragment fragment;
    private final int offset;

    ScrollOffsetRunnable(SuggestScheduleListFragment fragment, int offset) {
        this.fragment = fragment;
        this.offset = offset;
    }

    static void showDay(SuggestScheduleListFragment fragment, int position, int offset) {
        if (fragment.listView == null || position < 0 || position >= fragment.timeKeys.size()) {
            return;
        }
        // A top of -offset pushes the row's top above the list, so the day shows from offset
        // pixels into its height.
        fragment.listView.setSelectionFromTop(position, -offset);
        fragment.pageIndex = position;
        fragment.selectedDay = String.valueOf(fragment.timeKeys.get(position));
    }

    @Override
    public void run() {
        if (fragment.getActivity() == null || fragment.suggestData == null) {
            return;
        }
        // With 7 days loaded, 7 / 2 gives position 3; showDay drops the call if this is outside
        // timeKeys.
        showDay(fragment, fragment.suggestData.data.size() / 2, offset);
    }
}
