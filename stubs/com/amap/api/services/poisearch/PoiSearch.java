package com.amap.api.services.poisearch;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;

/**
 * Stand-in for PoiSearch of the AMap (Gaode) search SDK, which no registry serves. Place search is the map vendor's
 * service: searchPOIAsyn answers, from the main thread, through the listener with an empty result
 * and code 1000 (done).
 */
public class PoiSearch {
    public static final int CODE_SUCCESS = 1000;

    /**
     * The listener of the new SDK (onPoiItemSearched) and of the old one (onPoiItemDetailSearched).
     */
    public interface OnPoiSearchListener {
        void onPoiSearched(PoiResult result, int code);

        default void onPoiItemSearched(PoiItem item, int code) {
        }

        default void onPoiItemDetailSearched(PoiItemDetail detail, int code) {
        }
    }

    public static class Query {
        private final String keyword;
        private final String category;
        private final String city;
        private int pageSize = 20;
        private int pageNum = 1;

        public Query(String keyword, String category, String city) {
            this.keyword = keyword;
            this.category = category;
            this.city = city;
        }

        public void setPageSize(int pageSize) {
            this.pageSize = pageSize;
        }

        public void setPageNum(int pageNum) {
            this.pageNum = pageNum;
        }
    }

    public static class SearchBound {
        private final LatLonPoint center;
        private final int radiusInMeters;

        public SearchBound(LatLonPoint center, int radiusInMeters) {
            this.center = center;
            this.radiusInMeters = radiusInMeters;
        }
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Query query;
    private SearchBound bound;
    private OnPoiSearchListener listener;

    public PoiSearch(Context context, Query query) {
        this.query = query;
    }

    public void setBound(SearchBound bound) {
        this.bound = bound;
    }

    public void setOnPoiSearchListener(OnPoiSearchListener listener) {
        this.listener = listener;
    }

    public void searchPOIAsyn() {
        final OnPoiSearchListener target = listener;
        if (target == null) {
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                target.onPoiSearched(new PoiResult(), CODE_SUCCESS);
            }
        });
    }
}
