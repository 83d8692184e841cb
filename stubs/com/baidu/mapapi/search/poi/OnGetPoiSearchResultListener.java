package com.baidu.mapapi.search.poi;

/**
 * Stand-in for OnGetPoiSearchResultListener of the Baidu map SDK, which no registry serves.
 */
public interface OnGetPoiSearchResultListener {
    void onGetPoiResult(PoiResult result);

    void onGetPoiDetailResult(PoiDetailResult result);

    void onGetPoiDetailResult(PoiDetailSearchResult result);

    void onGetPoiIndoorResult(PoiIndoorResult result);
}
