/*
 * Serves ContractDetailActivity's pager from a given fragment list, with titles for the first two
 * positions; the activity argument is not stored.
 */
package com.pelvara.oa;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * The two pages of ContractDetailActivity: payment plans, then receivable records.
 */
class ContractFragmentAdapter extends FragmentPagerAdapter {
    private static final String[] TITLES = {"回款计划", "回款记录"};
    private final List<Fragment> fragments;

    ContractFragmentAdapter(ContractDetailActivity activity, FragmentManager manager, List<Fragment> fragments) {
        super(manager);
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        // Each position maps straight to the list, so the list's order must match TITLES.
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Pages past the two titles get an empty title instead of an index error.
        return position < TITLES.length ? TITLES[position] : "";
    }
}
