package com.baidu.mapapi.search.poi;

import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for PoiSearch of the Baidu map SDK, which no registry serves. Place search is the map vendor's
 * service: each search answers, from the main thread, through the listener with an empty result,
 * unless the search was destroyed first.
 */
public class PoiSearch {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnGetPoiSearchResultListener listener;

    private PoiSearch() {
    }

    public static PoiSearch newInstance() {
        return new PoiSearch();
    }

    public void setOnGetPoiSearchResultListener(OnGetPoiSearchResultListener listener) {
        this.listener = listener;
    }

    public void destroy() {
        listener = null;
    }

    public boolean searchNearby(PoiNearbySearchOption option) {
        return answer(option != null && option.location != null);
    }

    public boolean searchInCity(PoiCitySearchOption option) {
        return answer(option != null && option.city != null);
    }

    private boolean answer(boolean valid) {
        if (!valid || listener == null) {
            return false;
        }
        final OnGetPoiSearchResultListener target = listener;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener == target) {
                    target.onGetPoiResult(new PoiResult());
                }
            }
        });
        return true;
    }
}
