/*
 * Serves pages straight from the fragment list it was given, so the page count follows that list's
 * size. Titles come from a fixed two-entry array.
 */
package com.pelvara.oa;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.pelvara.oa.fragment.BaseFragment;

import java.util.List;

/**
 * The two pages of UserContactDetailActivity: the person's details and their activity feed.
 */
class ContactPagerAdapter extends FragmentPagerAdapter {
    private static final String[] TITLES = {"详细资料", "动态"};
    private final UserContactDetailActivity activity;
    private final List<BaseFragment> fragments;

    ContactPagerAdapter(UserContactDetailActivity activity, FragmentManager manager, List<BaseFragment> fragments) {
        super(manager);
        this.activity = activity;
        this.fragments = fragments;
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
        // Positions past the two titles get an empty title; for example, a third fragment at
        // position 2 shows "".
        return position < TITLES.length ? TITLES[position] : "";
    }
}
