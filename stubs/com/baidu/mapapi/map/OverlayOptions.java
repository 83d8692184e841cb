package com.baidu.mapapi.map;

/**
 * Stand-in for OverlayOptions of the Baidu map SDK, which no registry serves: what BaiduMap.addOverlay
 * turns into an Overlay.
 */
public abstract class OverlayOptions {
    abstract Overlay newOverlay();
}
