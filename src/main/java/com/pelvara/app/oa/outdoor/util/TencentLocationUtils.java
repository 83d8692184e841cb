/*
 * Wraps the Tencent location manager: it requests periodic location updates and forwards some of
 * them to one callback. start gets the manager from the app context and registers this object as
 * the listener, stop unregisters it, and onLocationChanged decides which updates reach the
 * callback. With the default continuous setting only the first result is forwarded; after
 * setContinuous(false), every result is. A failed fix is still reported, as a placeholder
 * location. Nothing here sets the first-fix flag back to true, so a reused instance in continuous
 * mode forwards nothing after its first result.
 */
package com.pelvara.app.oa.outdoor.util;

import android.os.Bundle;

import com.pelvara.lib.sdk.utils.App;
import com.tencent.map.geolocation.TencentLocation;
import com.tencent.map.geolocation.TencentLocationListener;
import com.tencent.map.geolocation.TencentLocationManager;
import com.tencent.map.geolocation.TencentLocationRequest;
import com.tencent.map.geolocation.TencentPoi;

import java.util.ArrayList;
import java.util.List;

public class TencentLocationUtils implements TencentLocationListener {

    /**
     * Cleared only when a result is actually handed to the callback. While the callback is null
     * the flag stays true, so the first result after setCallback is still delivered.
     */
    private boolean awaitingFirstFix = true;
    /**
     * Default true: forward only the first result. When false, every result passes the check in
     * onLocationChanged.
     */
    private boolean isContinus = true;
    private OnTencentMapLocationInfoCallBack callback;

    private TencentLocationManager locationManager;

    public interface OnTencentMapLocationInfoCallBack {
        void onLocationInfo(TencentLocation location);
    }

    /**
     * Runs on every start, so each start fetches the manager again before requesting updates.
     */
    private void initManager() {

        locationManager = TencentLocationManager.getInstance(App.context);
        locationManager.setCoordinateType(1);
    }

    /**
     * Registers this object for repeated updates at an interval of 2000 with the given request
     * level. Updates keep arriving until stop is called, even after the callback no longer
     * receives them.
     */
    private void requestUpdates(int requestLevel) {
        TencentLocationRequest request = TencentLocationRequest.create();
        request.setInterval(2000);
        request.setRequestLevel(requestLevel);
        locationManager.requestLocationUpdates(request, this);
    }

    public void setCallback(OnTencentMapLocationInfoCallBack callback) {
        this.callback = callback;
    }

    public void setContinuous(boolean isContinus) {
        this.isContinus = isContinus;
    }

    public void start() {
        initManager();
        requestUpdates(1);
    }

    /**
     * Does nothing if start was never called, because the manager is only obtained there.
     */
    public void stop() {
        if (locationManager != null) {
            locationManager.removeUpdates(this);
        }
    }

    @Override
    public void onLocationChanged(TencentLocation location, int error, String reason) {
        //只允许在首次请求的时候回调，防止腾讯的连续回调问题
        if (awaitingFirstFix || !isContinus) {
            if (error == TencentLocation.ERROR_OK) {
                // A null location with ERROR_OK is skipped without clearing the flag, so the next
                // result can still be delivered.
                if (location != null && callback != null) {
                    awaitingFirstFix = false;
                    callback.onLocationInfo(location);
                }
            } else {
                // Any error code also ends the wait for a first fix, so in continuous mode a later
                // good fix is not forwarded.
                if (callback != null) {
                    awaitingFirstFix = false;
                    // Placeholder result: zero coordinates, accuracy and times, empty strings for
                    // names and address parts, null for a few optional fields, and an empty POI
                    // list. Because the POI list is empty, PoiUtils.fromTencentLocation leaves its
                    // address fields unset. The error code and reason are not passed on, so these
                    // zero and empty values are all the callback receives.
                    callback.onLocationInfo(new TencentLocation() {
                        @Override
                        public Integer getAreaStat() {
                            return 0;
                        }

                        @Override
                        public Bundle getExtra() {
                            return new Bundle();
                        }

                        @Override
                        public List<TencentPoi> getPoiList() {
                            return new ArrayList<>();
                        }

                        @Override
                        public float getAccuracy() {
                            return 0.0f;
                        }

                        @Override
                        public String getAddress() {
                            return "";
                        }

                        @Override
                        public double getAltitude() {
                            return 0;
                        }

                        @Override
                        public float getBearing() {
                            return 0;
                        }

                        @Override
                        public String getCity() {
                            return "";
                        }

                        @Override
                        public String getCityCode() {
                            return "";
                        }

                        @Override
                        public String getCityPhoneCode() {
                            return null;
                        }

                        @Override
                        public int getCoordinateType() {
                            return 0;
                        }

                        @Override
                        public double getDirection() {
                            return 0;
                        }

                        @Override
                        public String getDistrict() {
                            return "";
                        }

                        @Override
                        public long getElapsedRealtime() {
                            return 0;
                        }

                        @Override
                        public int getGPSRssi() {
                            return 0;
                        }

                        @Override
                        public String getIndoorBuildingFloor() {
                            return null;
                        }

                        @Override
                        public String getIndoorBuildingId() {
                            return null;
                        }

                        @Override
                        public int getIndoorLocationType() {
                            return 0;
                        }

                        @Override
                        public double getLatitude() {
                            return 0;
                        }

                        @Override
                        public double getLongitude() {
                            return 0;
                        }

                        @Override
                        public String getName() {
                            return "";
                        }

                        @Override
                        public String getNation() {
                            return "";
                        }

                        @Override
                        public int getNationCode() {
                            return 0;
                        }

                        @Override
                        public String getProvider() {
                            return "";
                        }

                        @Override
                        public String getProvince() {
                            return "";
                        }

                        @Override
                        public float getSpeed() {
                            return 0.0f;
                        }

                        @Override
                        public String getStreet() {
                            return "";
                        }

                        @Override
                        public String getStreetNo() {
                            return "";
                        }

                        @Override
                        public long getTime() {
                            return 0;
                        }

                        @Override
                        public String getTown() {
                            return "";
                        }

                        @Override
                        public String getVillage() {
                            return "";
                        }

                        @Override
                        public int isMockGps() {
                            return 0;
                        }

                        @Override
                        public String getadCode() {
                            return null;
                        }
                    }
                    );
                }
            }
        }
    }

    /**
     * Status updates from the location providers are ignored.
     */
    @Override
    public void onStatusUpdate(final String name, final int status, final String desc) {
    }
}
