package com.pelvara.oa;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * The four task list pages of MyTaskFragmentActivity (all, mine to do, created by me, copied to
 * me), for open or finished tasks; setFragments swaps the set.
 */
class TaskFragmentPagerAdapter extends FragmentStatePagerAdapter {
    private static final String[] TITLES = {"全部", "我负责的", "我创建的", "抄送我的"};
    private final List<Fragment> fragments = new ArrayList<>();

    TaskFragmentPagerAdapter(FragmentManager manager) {
        super(manager);
    }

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
    public int getItemPosition(Object object) {
        return fragments.contains(object) ? fragments.indexOf(object) : PagerAdapter.POSITION_NONE;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return position < TITLES.length ? TITLES[position] : "";
    }
}
