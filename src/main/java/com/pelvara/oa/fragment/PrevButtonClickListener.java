package com.pelvara.oa.fragment;

import android.view.View;

/**
 * Shows the previous day of SuggestScheduleListFragment at the same time of day (offset pixels in).
 */
class PrevButtonClickListener implements View.OnClickListener {
    private final SuggestScheduleListFragment fragment;
    private final int offset;

    PrevButtonClickListener(SuggestScheduleListFragment fragment, int offset) {
        this.fragment = fragment;
        this.offset = offset;
    }

    @Override
    public void onClick(View v) {
        ScrollOffsetRunnable.showDay(fragment, fragment.pageIndex + (-1), offset);
    }
}
