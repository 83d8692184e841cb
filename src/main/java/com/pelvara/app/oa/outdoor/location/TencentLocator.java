/*
 * Wraps a TencentLocationUtils helper so each location result goes to one replaceable listener.
 * startLocation builds a fresh helper, wires its callback to the listener and starts it.
 * stopLocation stops the helper and drops it.
 */
package com.pelvara.app.oa.outdoor.location;

import com.pelvara.app.oa.outdoor.util.TencentLocationUtils;
import com.tencent.map.geolocation.TencentLocation;

/**
 * 腾讯定位: startLocation 后每次定位结果都交给监听者, 直到 stopLocation
 */
public class TencentLocator {

    public interface OnLocationListener {
        void onLocated(TencentLocation location);
    }

    private TencentLocationUtils locationUtils;
    private OnLocationListener listener;

    public void setOnLocationListener(OnLocationListener listener) {
        this.listener = listener;
    }

    public void startLocation() {
        // Stopping first means a repeated start replaces the running helper instead of leaving a
        // second one active.
        stopLocation();
        locationUtils = new TencentLocationUtils();
        locationUtils.setContinuous(false);
        locationUtils.setCallback(new TencentLocationUtils.OnTencentMapLocationInfoCallBack() {
            @Override
            public void onLocationInfo(TencentLocation location) {
                // The listener field is read when each result arrives, so setting or clearing it
                // after start still takes effect. With no listener set, results are dropped.
                if (listener != null) {
                    listener.onLocated(location);
                }
            }
        });
        locationUtils.start();
    }

    public void stopLocation() {
        if (locationUtils != null) {
            locationUtils.stop();
            // Clearing the reference makes a repeated stop do nothing and lets a later start build
            // a fresh helper.
            locationUtils = null;
        }
    }
}
