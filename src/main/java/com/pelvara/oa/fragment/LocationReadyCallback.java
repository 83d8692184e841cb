package com.pelvara.oa.fragment;

/**
 * Told when the map of a GaoDeLocationShowFragment has loaded and can show a place.
 */
public interface LocationReadyCallback {

    void onReady();
}
