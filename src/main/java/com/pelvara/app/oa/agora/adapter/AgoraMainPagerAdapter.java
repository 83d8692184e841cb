/*
 * Serves a given list of fragments and matching tab titles to a view pager; the state-saving base
 * class keeps page state when pages leave view.
 */
package com.pelvara.app.oa.agora.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.List;

public class AgoraMainPagerAdapter extends FragmentStatePagerAdapter {

    private List<Fragment> fragments;
    private List<String> titles;

    public AgoraMainPagerAdapter(FragmentManager fm, List<Fragment> fragments, List<String> titles) {
        super(fm);
        this.fragments = fragments;
        this.titles = titles;
    }

    @Override
    public int getCount() {
        // Page count comes only from fragments, so titles needs at least as many entries for
        // getPageTitle.
        return fragments != null ? fragments.size() : 0;
    }

    @Override
    public Fragment getItem(int position) {
        // Returns null only for an empty list, and the count is then 0.
        return fragments == null || fragments.size() == 0 ? null : fragments.get(position);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // A null titles list gives empty tab labels.
        return titles != null ? titles.get(position) : "";
    }
}
