/*
 * Sorts a list of places in place by the distance MapUtils.sphericalDistance gives from a centre
 * point. Every place within the radius comes before every place beyond it, and each group is
 * ordered nearest first.
 */
package com.pelvara.app.oa.outdoor.location;

import com.pelvara.app.oa.outdoor.model.PoiData;
import com.pelvara.app.oa.outdoor.util.MapUtils;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 按距离排序位置
 */
public class PoiDistanceUtils {

    /**
     * 按与中心点的距离由近到远排序; 超出 radius(米) 的位置排在范围内的位置之后, 之间仍按距离
     */
    public static void sortByDistance(final double latitude, final double longitude, List<PoiData> pois, final int radius) {
        // A null list is left untouched; an empty list sorts to nothing.
        if (pois == null) {
            return;
        }
        Collections.sort(pois, new Comparator<PoiData>() {
            @Override
            public int compare(PoiData o1, PoiData o2) {
                double d1 = distance(o1);
                double d2 = distance(o2);
                // A place exactly at the radius counts as inside. Example with radius 500:
                // distances 800, 300 and 450 sort to 300, 450, then 800, because 800 is outside.
                boolean in1 = d1 <= radius;
                boolean in2 = d2 <= radius;
                if (in1 != in2) {
                    return in1 ? -1 : 1;
                }
                return Double.compare(d1, d2);
            }

            private double distance(PoiData poi) {
                // A null entry gets Double.MAX_VALUE, so it lies beyond any int radius and sorts
                // last. Distances are worked out again on every comparison.
                return poi == null ? Double.MAX_VALUE : MapUtils.sphericalDistance(latitude, longitude, poi.latitude, poi.longitude);
            }
        });
    }
}
