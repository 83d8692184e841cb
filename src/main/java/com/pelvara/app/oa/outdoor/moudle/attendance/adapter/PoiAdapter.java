/*
 * Pages one ODSelectLocationFragment per ODPoiInfo tab. Each page receives its index, its tab
 * info, a center POI and a fixed POI. The setup is done in instantiateItem rather than getItem,
 * because FragmentPagerAdapter reuses fragments already held by the manager and calls getItem only
 * to create new ones. Setting the values in instantiateItem therefore reaches reused fragments as
 * well. With POSITION_NONE, the refresh in setFirstPoiData runs instantiateItem again for every
 * page, so each page gets the new center.
 */
package com.pelvara.app.oa.outdoor.moudle.attendance.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.view.ViewGroup;

import com.pelvara.app.oa.outdoor.model.ODPoiInfo;
import com.pelvara.app.oa.outdoor.model.PoiData;
import com.pelvara.app.oa.outdoor.moudle.attendance.ODSelectLocationFragment;

import java.util.List;

public class PoiAdapter extends FragmentPagerAdapter {
    private List<ODPoiInfo> poiInfos;
    private PoiData firstPoiData;
    private PoiData secondPoiData;


    public PoiAdapter(FragmentManager fm, List<ODPoiInfo> infoList, PoiData pushedPoiData, PoiData signInPoi) {
        super(fm);
        this.poiInfos = infoList;
        firstPoiData = pushedPoiData;
        secondPoiData = signInPoi;
    }

    public void setFirstPoiData(PoiData firstPoiData) {
        this.firstPoiData = firstPoiData;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return poiInfos == null ? 0 : poiInfos.size();
    }

    @Override
    public Fragment getItem(int position) {
        return new ODSelectLocationFragment();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // The title is the tab field of the matching info. This relies on poiInfos being non-null
        // whenever getCount is above zero.
        return poiInfos.get(position).tab;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ODSelectLocationFragment fragment = (ODSelectLocationFragment) super.instantiateItem(container, position);
        fragment.setCurrentIndex(position);
        fragment.setCenterPoi(firstPoiData);
        fragment.setPoiInfo(poiInfos.get(position));
        fragment.setFixedPoi(secondPoiData);
        return fragment;

    }

    /**
     * 刷新所有fragment
     */
    @Override
    public int getItemPosition(Object object) {
        return PagerAdapter.POSITION_NONE;
    }
}
