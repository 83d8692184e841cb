/*
 * Supplies the two list tabs to the ViewPager. Position 0 is AllFieldChildFragment, position 1 is
 * AllNoneFieldFragment, and any other position falls back to AllFieldChildFragment. Both receive
 * the adapter's creation time as the day to show: through arguments when they are created, and
 * through setDate or onDateChanged on every instantiateItem. Tabs appear only after setTitles,
 * because the page count follows the titles array.
 */
package com.pelvara.app.oa.outdoor.moudle.fieldlocation.ui.all;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

/**
 * 外勤签到-全部外勤列表ViewPager适配器
 */

public class AllFieldPageAdapter extends FragmentPagerAdapter {

    private String[] titles;
    /**
     * This is set once at construction and never reassigned, so every instantiateItem re-applies
     * this same day.
     */
    private long createTime = System.currentTimeMillis();

    public AllFieldPageAdapter(FragmentManager fm) {
        super(fm);
    }


    public void setTitles(String[] titles) {
        this.titles = titles;
        // The notify makes the ViewPager read the new count.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return titles == null ? 0 : titles.length;
    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0:
                return AllFieldChildFragment.newInstance(position, createTime);
            case 1:
                return AllNoneFieldFragment.newInstance(position, createTime);
            default:
                return AllFieldChildFragment.newInstance(position, createTime);
        }

    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Titles are non-null here, since the count is 0 until they are set.
        return titles[position];
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // FragmentPagerAdapter may return an existing fragment that is being reattached. The casts
        // rely on getItem's types for positions 0 and 1.
        if (position == 0) {
            AllFieldChildFragment mFieldChildFragment =
                    (AllFieldChildFragment) super.instantiateItem(container, position);
            mFieldChildFragment.setDate(createTime);
            return mFieldChildFragment;
        } else if (position == 1) {
            AllNoneFieldFragment noneFieldFragment =
                    (AllNoneFieldFragment) super.instantiateItem(container, position);
            noneFieldFragment.onDateChanged(createTime);
            return noneFieldFragment;
        }
        return null;
    }


    // 数据变化时重建所有页面
    @Override
    public int getItemPosition(Object object) {
        // Every page counts as removed on each notifyDataSetChanged, such as the one in setTitles,
        // so pages go back through instantiateItem and receive the day again.
        return POSITION_NONE;
    }
}
