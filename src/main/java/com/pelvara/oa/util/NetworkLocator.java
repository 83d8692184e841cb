/*
 * Requests one position fix from the platform LocationManager and reports it, or a failure, to a
 * single Listener. start() picks a provider and calls requestSingleUpdate with this object as the
 * LocationListener, so the result arrives in onLocationChanged, passes through the convert() hook
 * that subclasses may override, and is forwarded to the listener. stop() cancels a pending
 * request. The listener should be set before start(), because failures are reported synchronously
 * from inside it.
 */
package com.pelvara.oa.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

/**
 * Finds the device's position once per start(), from the network provider (or GPS when that is
 * off), and reports it to its listener.
 */
public class NetworkLocator implements LocationListener {

    public interface Listener {
        void onLocated(double latitude, double longitude);

        void onLocateFailed();
    }

    protected final Context mContext;
    private final LocationManager mLocationManager;
    private Listener mListener;

    public NetworkLocator(Context context) {
        mContext = context;
        mLocationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public void setListener(Listener listener) {
        mListener = listener;
    }

    /**
     * Network is preferred over GPS; with neither enabled, or no location service at all,
     * onLocateFailed is called at once and nothing is requested.
     */
    @SuppressLint("MissingPermission")
    public void start() {
        String provider = null;
        if (mLocationManager != null) {
            if (mLocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                provider = LocationManager.NETWORK_PROVIDER;
            } else if (mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                provider = LocationManager.GPS_PROVIDER;
            }
        }
        if (provider == null) {
            if (mListener != null) {
                mListener.onLocateFailed();
            }
            return;
        }
        try {
            // The main looper makes onLocationChanged run on the UI thread; a SecurityException,
            // thrown when location permission is missing, is turned into onLocateFailed.
            mLocationManager.requestSingleUpdate(provider, this, Looper.getMainLooper());
        } catch (SecurityException e) {
            if (mListener != null) {
                mListener.onLocateFailed();
            }
        }
    }

    public void stop() {
        // Removing this listener also drops a single update that has not yet arrived.
        if (mLocationManager != null) {
            mLocationManager.removeUpdates(this);
        }
    }

    /**
     * The position as this locator's map vendor expects it.
     */
    protected double[] convert(double latitude, double longitude) {
        return new double[] {latitude, longitude};
    }

    @Override
    public void onLocationChanged(Location location) {
        if (mListener != null) {
            double[] position = convert(location.getLatitude(), location.getLongitude());
            mListener.onLocated(position[0], position[1]);
        }
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
}
