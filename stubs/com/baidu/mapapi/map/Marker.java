package com.baidu.mapapi.map;

import android.graphics.Point;

import com.baidu.mapapi.model.LatLng;

/**
 * Stand-in for Marker of the Baidu map SDK, which no registry serves: a marker on the map. It keeps its
 * place and state; the map shows nothing.
 */
public class Marker extends Overlay {
    private final LatLng position;
    private final BitmapDescriptor icon;
    private final String title;
    private final boolean draggable;
    private Point fixedScreenPosition;
    boolean infoWindowShown;

    Marker(MarkerOptions options) {
        position = options.position;
        icon = options.icon;
        title = options.title;
        draggable = options.draggable;
        zIndex = options.zIndex;
    }

    public LatLng getPosition() {
        return position;
    }

    /**
     * Pins the marker to a point of the screen, whatever the map shows.
     */
    public void setFixedScreenPosition(Point point) {
        this.fixedScreenPosition = point;
    }

    public void hideInfoWindow() {
        infoWindowShown = false;
    }
}
