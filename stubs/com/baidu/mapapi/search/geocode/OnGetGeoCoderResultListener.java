package com.baidu.mapapi.search.geocode;

/**
 * Stand-in for OnGetGeoCoderResultListener of the Baidu map SDK, which no registry serves.
 */
public interface OnGetGeoCoderResultListener {
    void onGetGeoCodeResult(GeoCodeResult result);

    void onGetReverseGeoCodeResult(ReverseGeoCodeResult result);
}
