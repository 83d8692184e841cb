/*
 * Wraps a location provider and forwards its callbacks to one external listener, switching vendor
 * on errors. It begins with OABDLocation. start() initializes the provider, resume() starts it,
 * pause() stops it and release() destroys it. On an error code outside the ignored set, a vendor 1
 * error replaces the provider with OAAMapLocation and a vendor 2 error replaces it with
 * OATencentLocation. Errors from other vendors go to the listener.
 */
package com.pelvara.app.oa.outdoor.moudle.fieldlocation.location.util;

import com.amap.api.location.AMapLocation;
import com.baidu.location.BDLocation;
import com.pelvara.app.oa.outdoor.moudle.fieldlocation.location.OAAMapLocation;
import com.pelvara.app.oa.outdoor.moudle.fieldlocation.location.OABDLocation;
import com.pelvara.app.oa.outdoor.moudle.fieldlocation.location.OATencentLocation;
import com.pelvara.app.oa.outdoor.moudle.fieldlocation.location.impl.ILocation;
import com.pelvara.app.oa.outdoor.moudle.fieldlocation.location.impl.OnMapLocationListener;
import com.tencent.map.geolocation.TencentLocation;

public class LocationChange implements OnMapLocationListener {
    private ILocation locationProvider;
    private OnMapLocationListener listener;

    public LocationChange() {
        locationProvider = new OABDLocation();
    }

    /**
     * Destroys whichever provider is current, which may be a replacement created by
     * onErrorLocation.
     */
    public void release() {
        if(locationProvider != null){
            locationProvider.destory();
        }
    }

    /**
     * Only initializes and attaches this wrapper; location updates begin with resume().
     */
    public void start() {
        locationProvider.init();
        locationProvider.setListener(this);
        if(listener != null) {
            listener.onLocationStart();
        }
    }

    public void setListener(OnMapLocationListener listener) {
        this.listener = listener;
    }


    /**
     * Starts the provider before attaching this wrapper, the same order used when the vendor is
     * switched.
     */
    public void resume() {
        locationProvider.start();
        locationProvider.setListener(this);
        if(listener != null) {
            listener.onLocationStart();
        }
    }

    /**
     * A null provider makes this a no-op; the provider is stopped but kept, so resume() can start
     * it again.
     */
    public void pause() {
        if(locationProvider == null){
            return;
        }
        locationProvider.stop();
    }

    @Override
    public void onLocationChanged(BDLocation bdLocation, AMapLocation aMapLocation, TencentLocation tencentLocation) {
        // Fixes pass through unchanged and are dropped when no listener is set.
        if(listener != null){
            listener.onLocationChanged(bdLocation,aMapLocation,tencentLocation);
        }
    }

    @Override
    public void onLocationStart() {
        listener.onLocationStart();
    }

    @Override
    public void onErrorLocation(int vendor, int error, String message) {
        if(error == 4370 ||  error == 4372 || error == 4371 || error == 69) {
            // these error codes are ignored
        } else {
            // Switching stops, destroys and detaches the old provider before the new one starts.
            // For example, an error code outside the ignored set from vendor 1 makes AMap the
            // active source, and a later vendor 2 error moves it on to Tencent.
            if(vendor == 1) {
                if(locationProvider != null) {
                    locationProvider.stop();
                    locationProvider.destory();
                    locationProvider.setListener(null);
                    locationProvider = new OAAMapLocation();
                    locationProvider.start();
                    locationProvider.setListener(this);
                }
            } else if(vendor == 2) {
                if(locationProvider != null) {
                    locationProvider.stop();
                    locationProvider.destory();
                    locationProvider.setListener(null);
                    locationProvider = new OATencentLocation();
                    locationProvider.start();
                    locationProvider.setListener(this);
                }
            }else if(listener != null) {
                listener.onErrorLocation(vendor,error,message);
            }
        }
    }
}
