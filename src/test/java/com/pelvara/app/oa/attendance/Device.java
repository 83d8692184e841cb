/*
 * Sets the emulated phone's radios for the field tests, through Robolectric shadows of the
 * platform services. fix grants the location permissions and makes a fresh GPS fix the last known
 * location of an enabled GPS provider. wifi marks the active network as connected Wi-Fi and gives
 * WifiManager an access point with the given SSID and BSSID. The two calls are independent, and
 * each changes only the shadows of the current test's application.
 */
package com.pelvara.app.oa.attendance;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import org.robolectric.RuntimeEnvironment;

import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

/**
 * The phone's radios as the field tests set them: the location fix the system reports and the
 * network the phone is on.
 */
public final class Device {

    private Device() {
    }

    /**
     * The GPS reports this position (location permission granted).
     */
    public static void fix(double latitude, double longitude) {
        Application app = RuntimeEnvironment.getApplication();
        // Both permissions are granted so that a location read by the app passes its permission
        // check.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        // The accuracy is in meters, so the fix claims a 15 m radius.
        location.setAccuracy(15);
        // The fix is stamped with the current time, so any age the app computes from it is close
        // to zero.
        location.setTime(System.currentTimeMillis());
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // The provider must be enabled as well, or a read that first checks the provider finds it
        // off.
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
    }

    /**
     * The phone is connected to the Wi-Fi access point.
     */
    public static void wifi(String ssid, String bssid) {
        Application app = RuntimeEnvironment.getApplication();
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The active network is connected and of type TYPE_WIFI, so a connectivity check sees
        // Wi-Fi.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        shadowOf(info).setBSSID(bssid);
        // The SSID and BSSID go on the WifiManager's connection info, which is where the app reads
        // the current access point.
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
    }
}
