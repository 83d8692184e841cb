/*
 * Wraps GaoDeLocationUtils so that locations reach one listener. Each startLocation first stops
 * any earlier session, then builds a new one with setContinuous(false) and starts it. stopLocation
 * ends the current session and does nothing when none is running.
 */
package com.pelvara.app.oa.outdoor.location;

import com.amap.api.location.AMapLocation;
import com.pelvara.app.oa.outdoor.util.GaoDeLocationUtils;

/**
 * 高德定位: startLocation 后每次定位结果都交给监听者, 直到 stopLocation
 */
public class GaodeLocator {

    public interface OnLocationListener {
        void onLocated(AMapLocation location);
    }

    private GaoDeLocationUtils locationUtils;
    private OnLocationListener listener;

    public void setOnLocationListener(OnLocationListener listener) {
        this.listener = listener;
    }

    public void startLocation() {
        // Stopping first means repeated starts never leave two sessions reporting to the listener.
        stopLocation();
        locationUtils = new GaoDeLocationUtils();
        locationUtils.setContinuous(false);
        locationUtils.setCallBack(new GaoDeLocationUtils.OnGaoDeMapLocationInfoCallBack() {
            @Override
            public void onLocationReceived(AMapLocation aMapLocation) {
                // The listener is read when a result arrives, so one set or cleared after start
                // applies to the results still to come.
                if (listener != null) {
                    listener.onLocated(aMapLocation);
                }
            }
        });
        locationUtils.start();
    }

    public void stopLocation() {
        if (locationUtils != null) {
            locationUtils.stop();
            // Cleared so that a second stop, or the stop inside the next start, does nothing.
            locationUtils = null;
        }
    }
}
