package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;

/**
 * Stand-in for MapStatusUpdate of the Baidu map SDK, which no registry serves: a change of the map's status.
 */
public class MapStatusUpdate {
    private final LatLng target;
    private final LatLngBounds bounds;
    private final Float zoom;
    private final float zoomBy;

    MapStatusUpdate(LatLng target, LatLngBounds bounds, Float zoom, float zoomBy) {
        this.target = target;
        this.bounds = bounds;
        this.zoom = zoom;
        this.zoomBy = zoomBy;
    }

    MapStatus applyTo(MapStatus status) {
        LatLng newTarget = bounds != null ? bounds.getCenter() : target != null ? target : status.target;
        float newZoom = zoom != null ? zoom : status.zoom + zoomBy;
        return new MapStatus(newTarget, Math.max(3f, Math.min(21f, newZoom)));
    }
}
