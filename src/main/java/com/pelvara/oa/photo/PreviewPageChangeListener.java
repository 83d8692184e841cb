package com.pelvara.oa.photo;

import android.support.v4.view.ViewPager;

/**
 * Keeps the "n/total" page index of PreviewActivity's delete mode in step with the pager.
 */
public class PreviewPageChangeListener extends ViewPager.SimpleOnPageChangeListener {

    private final PreviewActivity activity;

    public PreviewPageChangeListener(PreviewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPageSelected(int position) {
        if (activity.mode == 1) {
            activity.pageIndicator.setText((position + 1) + "/" + activity.adapter.getCount());
        }
    }
}
