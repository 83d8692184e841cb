/*
 * Serves a fixed list of page fragments, passed in by the caller, to a FragmentPagerAdapter. The
 * page count is the list's size, and each of the first three positions gets a title.
 */
package com.pelvara.oa.crm.fragment;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * The three pages of CustomerFragment: list, status chart and sales funnel.
 */
class CustomerPagerAdapter extends FragmentPagerAdapter {
    private static final String[] TITLES = {"列表", "状态", "漏斗"};

    private final CustomerFragment fragment;
    private final List<Fragment> pages;

    CustomerPagerAdapter(CustomerFragment fragment, FragmentManager manager, List<Fragment> pages) {
        super(manager);
        this.fragment = fragment;
        this.pages = pages;
    }

    @Override
    public Fragment getItem(int position) {
        return pages.get(position);
    }

    @Override
    public int getCount() {
        return pages.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // A fourth or later page gets an empty title instead of an index error.
        return position < TITLES.length ? TITLES[position] : "";
    }
}
