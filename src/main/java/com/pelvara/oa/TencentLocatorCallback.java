/*
 * Hands the network locator's outcome for vendor 4 to the NetworkLocatorCallback helpers.
 */
package com.pelvara.oa;

import com.pelvara.oa.util.NetworkLocator;

/**
 * The position found for map vendor 4 on SelectLocationActivity (see NetworkLocatorCallback).
 */
class TencentLocatorCallback implements NetworkLocator.Listener {
    private final SelectLocationActivity activity;

    TencentLocatorCallback(SelectLocationActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onLocated(double latitude, double longitude) {
        // located receives the current poiMode4, and its return value replaces it.
        activity.poiMode4 = NetworkLocatorCallback.located(activity, activity.poiMode4, latitude, longitude);
    }

    @Override
    public void onLocateFailed() {
        // Failure handling is left to NetworkLocatorCallback.failed, and poiMode4 is not touched.
        NetworkLocatorCallback.failed(activity);
    }
}
