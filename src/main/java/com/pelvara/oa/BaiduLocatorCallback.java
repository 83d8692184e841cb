/*
 * Forwards locator results to NetworkLocatorCallback's shared helpers and keeps map vendor 2's
 * place state in poiMode2.
 */
package com.pelvara.oa;

import com.pelvara.oa.util.NetworkLocator;

/**
 * The position found for map vendor 2 on SelectLocationActivity (see NetworkLocatorCallback).
 */
class BaiduLocatorCallback implements NetworkLocator.Listener {
    private final SelectLocationActivity activity;

    BaiduLocatorCallback(SelectLocationActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onLocated(double latitude, double longitude) {
        // The helper takes the current poiMode2 and returns its replacement, which has to be
        // stored back here.
        activity.poiMode2 = NetworkLocatorCallback.located(activity, activity.poiMode2, latitude, longitude);
    }

    @Override
    public void onLocateFailed() {
        NetworkLocatorCallback.failed(activity);
    }
}
