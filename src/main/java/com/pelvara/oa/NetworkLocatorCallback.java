package com.pelvara.oa;

import android.view.View;

import com.pelvara.oa.model.PoiData;
import com.pelvara.oa.util.NetworkLocator;

/**
 * The position found for map vendor 1 on SelectLocationActivity: it becomes that vendor's "my
 * location" (first in the list), the map moves there and the places around it are searched.
 */
class NetworkLocatorCallback implements NetworkLocator.Listener {
    private final SelectLocationActivity activity;

    NetworkLocatorCallback(SelectLocationActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onLocated(double latitude, double longitude) {
        activity.poiMode1 = located(activity, activity.poiMode1, latitude, longitude);
    }

    @Override
    public void onLocateFailed() {
        failed(activity);
    }

    /**
     * Stores the position in the vendor's cached "my location" and starts the search around it;
     * returns the (possibly new) cached location.
     */
    static PoiData located(SelectLocationActivity activity, PoiData cached, double latitude, double longitude) {
        PoiData poi = cached != null ? cached : new PoiData();
        poi.latitude = latitude;
        poi.longitude = longitude;
        poi.addressTitle = activity.getString(R.string.map_my_location);
        if (poi.addressDetail == null) {
            poi.addressDetail = "";
        }
        activity.selectedPoi = poi;
        activity.selectedPosition = 0;
        activity.moveCameraTo(poi);
        SelectLocationActivity.searchNearbyPois(activity, latitude, longitude);
        return poi;
    }

    static void failed(SelectLocationActivity activity) {
        SelectLocationActivity.setViewVisibility(activity.progressBar, View.GONE);
        ApiResults.toast(activity, "定位失败，请检查定位设置");
    }
}
