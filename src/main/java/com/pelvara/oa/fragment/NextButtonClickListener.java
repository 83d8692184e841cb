package com.pelvara.oa.fragment;

import android.view.View;

/**
 * Shows the next day of SuggestScheduleListFragment at the same time of day (offset pixels in).
 */
class NextButtonClickListener implements View.OnClickListener {
    private final SuggestScheduleListFragment fragment;
    private final int offset;

    NextButtonClickListener(SuggestScheduleListFragment fragment, int offset) {
        this.fragment = fragment;
        this.offset = offset;
    }

    @Override
    public void onClick(View v) {
        ScrollOffsetRunnable.showDay(fragment, fragment.pageIndex + (1), offset);
    }
}
