/*
 * Hides the soft keyboard whenever a new page is selected in the ViewPager of
 * UserContactDetailActivity or ReportManagerActivity. The two constructors only limit which
 * screens can own it, and the scroll callbacks do nothing.
 */
package com.pelvara.oa;

import android.app.Activity;
import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.inputmethod.InputMethodManager;

/**
 * Turning a tab page of UserContactDetailActivity or ReportManagerActivity puts the keyboard
 * away.
 */
class TabPageChangeListener implements ViewPager.OnPageChangeListener {
    private final Activity activity;

    TabPageChangeListener(UserContactDetailActivity activity) {
        this.activity = activity;
    }

    TabPageChangeListener(ReportManagerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // With no focused view there is no window token to hide the keyboard from, so nothing
        // happens.
        if (activity.getCurrentFocus() != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            // Flags 0 hides the keyboard whether it was shown implicitly or explicitly.
            imm.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
