/*
 * Serves a pager its pages from a fragment list held by reference, so the list size is the page
 * count.
 */
package com.pelvara.app.oa.work;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

/**
 * LandImageSplashAdapter 描述：启动图页面适配器，每页一个fragment
 *
 */
public class LandImageSplashAdapter extends FragmentPagerAdapter{

    private ArrayList<Fragment> fragments;

    public LandImageSplashAdapter(FragmentManager fm, ArrayList<Fragment> fragments) {
        super(fm);
        this.fragments = fragments;
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public Fragment getItem(int position) {
        // A position maps directly to the list index, so it must be in the range 0 to getCount() -
        // 1.
        return fragments.get(position);
    }
}
