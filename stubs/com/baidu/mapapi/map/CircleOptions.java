package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

/**
 * Stand-in for CircleOptions of the Baidu map SDK, which no registry serves.
 */
public class CircleOptions extends OverlayOptions {
    LatLng center;
    int radius;
    Stroke stroke;
    int fillColor;

    public CircleOptions center(LatLng center) {
        this.center = center;
        return this;
    }

    /**
     * Radius in metres.
     */
    public CircleOptions radius(int radius) {
        this.radius = radius;
        return this;
    }

    public CircleOptions stroke(Stroke stroke) {
        this.stroke = stroke;
        return this;
    }

    public CircleOptions fillColor(int fillColor) {
        this.fillColor = fillColor;
        return this;
    }

    /**
     * Gives addOverlay a plain Overlay, not the SDK's Circle; stroke and fill go unused.
     */
    @Override
    Overlay newOverlay() {
        if (center == null) {
            throw new IllegalStateException("when you add circle, you must set the center");
        }
        return new Overlay();
    }
}
