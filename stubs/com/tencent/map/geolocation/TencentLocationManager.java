package com.tencent.map.geolocation;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for TencentLocationManager of the Tencent location SDK, which no registry serves.
 * Location is a device: each listener gets, on the main thread, the newest fix of Android's
 * LocationManager, or (null, ERROR_UNKNOWN) when there is none, at once and then at the request's
 * interval until removeUpdates.
 */
public class TencentLocationManager {
    public static final int COORDINATE_TYPE_WGS84 = 0;
    public static final int COORDINATE_TYPE_GCJ02 = 1;

    private static TencentLocationManager instance;
    private static boolean userAgreePrivacy;

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<TencentLocationListener, Runnable> reports = new HashMap<>();
    /**
     * setCoordinateType only changes the label that getCoordinateType reports: no coordinates are
     * converted, so an Android fix stays in WGS84 even under the default GCJ02 label, unlike the
     * SDK, which converts its results.
     */
    private int coordinateType = COORDINATE_TYPE_GCJ02;

    private TencentLocationManager(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static synchronized TencentLocationManager getInstance(Context context) {
        if (instance == null) {
            instance = new TencentLocationManager(context);
        }
        return instance;
    }

    public static void setUserAgreePrivacy(boolean agree) {
        userAgreePrivacy = agree;
    }

    public void setCoordinateType(int coordinateType) {
        this.coordinateType = coordinateType;
    }

    /**
     * 0 when the request is taken.
     */
    public int requestLocationUpdates(final TencentLocationRequest request, final TencentLocationListener listener) {
        removeUpdates(listener);
        Runnable report = new Runnable() {
            @Override
            public void run() {
                // Only the newest cached fix of any provider is read, so nothing new is located
                // and the same fix can repeat at every interval, whereas the SDK actively
                // positions the device.
                Location newest = newestFix();
                if (request.interval > 0) {
                    handler.postDelayed(this, request.interval);
                } else {
                    reports.remove(listener);
                }
                if (newest == null) {
                    listener.onLocationChanged(null, TencentLocation.ERROR_UNKNOWN, "no location available");
                } else {
                    listener.onLocationChanged(new DeviceLocation(newest, coordinateType), TencentLocation.ERROR_OK, "OK");
                }
            }
        };
        reports.put(listener, report);
        handler.post(report);
        // Always 0, even with no location permission or provider, unlike the SDK, which returns a
        // nonzero code when it cannot start; requestLevel is never read, so the address fields
        // stay empty.
        return 0;
    }

    public void removeUpdates(TencentLocationListener listener) {
        Runnable report = reports.remove(listener);
        if (report != null) {
            handler.removeCallbacks(report);
        }
    }

    private Location newestFix() {
        Location newest = null;
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (manager != null) {
            for (String provider : manager.getAllProviders()) {
                try {
                    Location location = manager.getLastKnownLocation(provider);
                    if (location != null && (newest == null || location.getTime() > newest.getTime())) {
                        newest = location;
                    }
                } catch (SecurityException | IllegalArgumentException e) {
                    // no permission for this provider: it gives no fix
                }
            }
        }
        return newest;
    }

    /**
     * A device fix seen as a TencentLocation; the address parts are unknown.
     */
    private static class DeviceLocation implements TencentLocation {
        private final Location location;
        private final int coordinateType;

        DeviceLocation(Location location, int coordinateType) {
            this.location = location;
            this.coordinateType = coordinateType;
        }

        public Integer getAreaStat() {
            return 0;
        }

        public Bundle getExtra() {
            return location.getExtras() != null ? location.getExtras() : new Bundle();
        }

        public List<TencentPoi> getPoiList() {
            return new ArrayList<>();
        }

        public float getAccuracy() {
            return location.getAccuracy();
        }

        public String getAddress() {
            return "";
        }

        public double getAltitude() {
            return location.getAltitude();
        }

        public float getBearing() {
            return location.getBearing();
        }

        public String getCity() {
            return "";
        }

        public String getCityCode() {
            return "";
        }

        public String getCityPhoneCode() {
            return null;
        }

        public int getCoordinateType() {
            return coordinateType;
        }

        public double getDirection() {
            return location.getBearing();
        }

        public String getDistrict() {
            return "";
        }

        public long getElapsedRealtime() {
            return location.getElapsedRealtimeNanos() / 1000000L;
        }

        public int getGPSRssi() {
            return 0;
        }

        public String getIndoorBuildingFloor() {
            return null;
        }

        public String getIndoorBuildingId() {
            return null;
        }

        public int getIndoorLocationType() {
            return 0;
        }

        public double getLatitude() {
            return location.getLatitude();
        }

        public double getLongitude() {
            return location.getLongitude();
        }

        public String getName() {
            return "";
        }

        public String getNation() {
            return "";
        }

        public int getNationCode() {
            return 0;
        }

        public String getProvider() {
            return location.getProvider();
        }

        public String getProvince() {
            return "";
        }

        public float getSpeed() {
            return location.getSpeed();
        }

        public String getStreet() {
            return "";
        }

        public String getStreetNo() {
            return "";
        }

        public long getTime() {
            return location.getTime();
        }

        public String getTown() {
            return "";
        }

        public String getVillage() {
            return "";
        }

        public int isMockGps() {
            return location.isFromMockProvider() ? 1 : 0;
        }

        public String getadCode() {
            return null;
        }
    }
}
