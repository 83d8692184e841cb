/*
 * Supplies a pager with fragments held in a list, plus optional page titles from a parallel array.
 * Either setter replaces the list and calls notifyDataSetChanged so the pager reads the count
 * again, and a null list counts as zero pages. Titles are read by position from the array, so it
 * needs an entry for every page index the pager requests.
 */
package com.pelvara.app.oa.work.adapter;

import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class FragmentAdapter extends FragmentPagerAdapter {
    String[] titles;
    List<Fragment> fragments = new ArrayList<>();

    public FragmentAdapter(FragmentManager fm) {
        super(fm);
    }

    public void setFragments(List<Fragment> fragments) {
        this.fragments = fragments;
        notifyDataSetChanged();
    }

    public void setFragmentsAndTitles(List<Fragment> fragments,String[] titles){
        this.titles = titles;
        this.fragments = fragments;
        notifyDataSetChanged();
    }
    @Override
    public int getCount() {
        return fragments ==null? 0:fragments.size();
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Nullable
    @Override
    public CharSequence getPageTitle(int position) {
        return titles[position];
    }
}
