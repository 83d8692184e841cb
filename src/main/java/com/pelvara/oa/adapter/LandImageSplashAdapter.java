/*
 * Serves a fixed list of fragments to a pager, with page position equal to list index; getItem and
 * getCount both read the list passed in, so it must not be null.
 */
package com.pelvara.oa.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

public class LandImageSplashAdapter extends FragmentPagerAdapter {
	
	private ArrayList<Fragment> fragments;
	
	public LandImageSplashAdapter(FragmentManager fm, ArrayList<Fragment> fragments) {
		super(fm);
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

}
