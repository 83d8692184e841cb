package com.baidu.location;

import android.content.Context;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Stand-in for LocationClient of the Baidu location SDK, which no registry serves. Location is a
 * device: this client reports the newest fix that Android's LocationManager holds (on a device
 * the GPS or network fix, in a test the one the test sets there), unchanged, and reports
 * TypeCriteriaException when there is none. The address, when the option asks for it, is what
 * the platform's Geocoder gives for the fix. Results come on the main thread, once per start or
 * requestLocation, and again every scan span when the option sets one.
 */
public class LocationClient {
    /**
     * The user's consent to the SDK's privacy terms; the stand-in sends nothing anywhere.
     */
    static boolean agreePrivacy;

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<Object> listeners = new ArrayList<>();
    private LocationClientOption option = new LocationClientOption();
    private boolean started;

    private final Runnable report = new Runnable() {
        @Override
        public void run() {
            if (!started) {
                return;
            }
            BDLocation location = currentLocation();
            for (Object listener : new ArrayList<>(listeners)) {
                if (listener instanceof BDAbstractLocationListener) {
                    ((BDAbstractLocationListener) listener).onReceiveLocation(location);
                } else {
                    ((BDLocationListener) listener).onReceiveLocation(location);
                }
            }
            if (option.scanSpan >= 1000) {
                handler.removeCallbacks(this);
                handler.postDelayed(this, option.scanSpan);
            }
        }
    };

    public LocationClient(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static void setAgreePrivacy(boolean agree) {
        agreePrivacy = agree;
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option == null ? new LocationClientOption() : option;
    }

    public void registerLocationListener(BDAbstractLocationListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void registerLocationListener(BDLocationListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void unRegisterLocationListener(BDAbstractLocationListener listener) {
        listeners.remove(listener);
    }

    public void unRegisterLocationListener(BDLocationListener listener) {
        listeners.remove(listener);
    }

    public boolean isStarted() {
        return started;
    }

    public void start() {
        if (!started) {
            started = true;
            requestLocation();
        }
    }

    public void stop() {
        started = false;
        handler.removeCallbacks(report);
    }

    /**
     * Asks for one more fix; 0 when it is on its way, 1 when the client is not started.
     */
    public int requestLocation() {
        if (!started) {
            return 1;
        }
        handler.removeCallbacks(report);
        handler.post(report);
        return 0;
    }

    private BDLocation currentLocation() {
        BDLocation result = new BDLocation();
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
        if (newest == null) {
            result.setLocType(BDLocation.TypeCriteriaException);
            result.setLocationDescribe("no location available");
            return result;
        }
        result.setLocType(LocationManager.GPS_PROVIDER.equals(newest.getProvider())
                ? BDLocation.TypeGpsLocation : BDLocation.TypeNetWorkLocation);
        result.setLatitude(newest.getLatitude());
        result.setLongitude(newest.getLongitude());
        result.setRadius(newest.getAccuracy());
        result.setSpeed(newest.getSpeed());
        result.setTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date(newest.getTime())));
        if (option.needAddress && Geocoder.isPresent()) {
            try {
                List<android.location.Address> found = new Geocoder(context, Locale.CHINA).getFromLocation(newest.getLatitude(), newest.getLongitude(), 1);
                if (found != null && !found.isEmpty()) {
                    android.location.Address place = found.get(0);
                    Address address = new Address();
                    address.address = place.getAddressLine(0);
                    address.province = place.getAdminArea();
                    address.city = place.getLocality();
                    address.district = place.getSubLocality();
                    result.setAddress(address);
                    result.setLocationDescribe(place.getFeatureName());
                }
            } catch (IOException | IllegalArgumentException e) {
                // no address for the fix: the location comes without one
            }
        }
        return result;
    }
}
