package com.pelvara.oa.crm.fragment;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * Only the list page can be sorted: the sort tab of the header shows on that page alone.
 */
class CustomerPageChangeListener implements ViewPager.OnPageChangeListener {
    private final CustomerFragment fragment;

    CustomerPageChangeListener(CustomerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        View sortTab = (View) fragment.updateTimeView.getParent();
        sortTab.setVisibility(position == 0 ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
