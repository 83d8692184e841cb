package com.pelvara.oa;

import android.view.View;

import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;

/**
 * Places found around the position for map vendor 2 on SelectLocationActivity: kept as that
 * vendor's list (my location first); when the vendor is still shown, the marker is drawn and the
 * spinner stops.
 */
class BaiduPoiSearchListener implements PoiSearch.OnPoiSearchListener {
    private final SelectLocationActivity activity;

    BaiduPoiSearchListener(SelectLocationActivity activity, byte unused) {
        this.activity = activity;
    }

    @Override
    public void onPoiSearched(PoiResult result, int code) {
        if (activity.isFinishing() || activity.mapVendor != 2) {
            return;
        }
        SelectLocationActivity.onPoiSearchResult(activity, result);
        SelectLocationActivity.setViewVisibility(activity.progressBar, View.GONE);
        if (activity.selectedPoi != null) {
            activity.refreshMarker();
        }
    }
}
