/*
 * Pager adapter over a replaceable list of fragments, titled by position from a fixed day, week
 * and month table.
 */
package com.pelvara.oa;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * The report template pages of ReportManagerActivity: day, week and month.
 */
class ReportPagerAdapter extends FragmentPagerAdapter {
    private static final String[] TITLES = {"日报", "周报", "月报"};
    private final List<Fragment> fragments = new ArrayList<>();

    ReportPagerAdapter(FragmentManager manager) {
        super(manager);
    }

    /**
     * Replaces every page; null leaves the pager empty, and notifyDataSetChanged makes the pager
     * read getCount again.
     */
    void setFragments(List<Fragment> list) {
        fragments.clear();
        if (list != null) {
            fragments.addAll(list);
        }
        notifyDataSetChanged();
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Positions past the three titles, for example a fourth fragment at position 3, get an
        // empty title instead of an index error.
        return position < TITLES.length ? TITLES[position] : "";
    }
}
