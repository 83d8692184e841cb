/*
 * Keeps ScanImagesActivity's page counter and its adapter's current position in step with the
 * selected picture; scroll callbacks are ignored.
 */
package com.pelvara.oa;

import android.support.v4.view.ViewPager;

import java.util.List;

/**
 * Turning a picture of ScanImagesActivity updates the "n/total" counter and the page the adapter
 * treats as current.
 */
class ScanImagePageListener implements ViewPager.OnPageChangeListener {
    private final ScanImagesActivity activity;
    private final List<String> urls;

    ScanImagePageListener(ScanImagesActivity activity, List<String> urls) {
        this.activity = activity;
        this.urls = urls;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // With one picture or none the counter text is left untouched; with five, position 2 shows
        // "3/5".
        if (urls != null && urls.size() > 1) {
            activity.indexText.setText((position + 1) + "/" + urls.size());
        }
        // The adapter may not be set yet, so it is checked first.
        if (activity.adapter != null) {
            activity.adapter.setCurrentPosition(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
