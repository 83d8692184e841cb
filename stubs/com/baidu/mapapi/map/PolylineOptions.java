package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for PolylineOptions of the Baidu map SDK, which no registry serves.
 */
public class PolylineOptions extends OverlayOptions {
    List<LatLng> points = new ArrayList<>();
    int color = 0xFF000000;
    int width = 5;
    BitmapDescriptor customTexture;
    boolean dottedLine;

    public PolylineOptions points(List<LatLng> points) {
        this.points = new ArrayList<>(points);
        return this;
    }

    public PolylineOptions color(int color) {
        this.color = color;
        return this;
    }

    public PolylineOptions width(int width) {
        this.width = width;
        return this;
    }

    public PolylineOptions customTexture(BitmapDescriptor customTexture) {
        this.customTexture = customTexture;
        return this;
    }

    public PolylineOptions dottedLine(boolean dottedLine) {
        this.dottedLine = dottedLine;
        return this;
    }

    /**
     * Gives a plain Overlay, not the SDK's Polyline; colour, width, texture and dotting go unused.
     */
    @Override
    Overlay newOverlay() {
        return new Overlay();
    }
}
