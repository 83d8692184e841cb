package com.pelvara.oa.fragment.CRMFragment;

import android.text.TextUtils;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;

/**
 * The first location fix of SalesLeadsFragment picks the user's province and city as the region
 * filter (when known), stops locating and loads the first page of clues.
 */
class LeadsLocationListener implements BDLocationListener {
    private final SalesLeadsFragment fragment;
    private boolean done;

    LeadsLocationListener(SalesLeadsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onReceiveLocation(BDLocation location) {
        if (done || fragment.getActivity() == null) {
            return;
        }
        done = true;
        fragment.locationClient.stop();
        if (location != null && !TextUtils.isEmpty(location.getProvince())) {
            fragment.regionController.select(location.getProvince(), location.getCity());
            fragment.regionKey = fragment.regionController.getFirstSelected();
            fragment.regionDetail = fragment.regionController.getSecondSelected();
            String shown = TextUtils.isEmpty(fragment.regionDetail) ? fragment.regionKey : fragment.regionDetail;
            if (!TextUtils.isEmpty(shown)) {
                fragment.regionView.setText(shown);
            }
        }
        fragment.resetPaging();
        fragment.loadPage();
    }
}
