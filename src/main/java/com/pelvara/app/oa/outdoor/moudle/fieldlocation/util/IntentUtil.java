/*
 * Provides two static probes for location spoofing on the device: whether mock locations can be
 * set, and whether any package from a fixed list is installed. Both read system state only through
 * the passed Context and keep nothing between calls.
 */
package com.pelvara.app.oa.outdoor.moudle.fieldlocation.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.Criteria;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Build;
import android.provider.Settings;

import java.util.ArrayList;
import java.util.List;

public class IntentUtil {

    /**
     * 是否能开启模拟位置
     */
    public static boolean isMockLocationEnabled(Context context) {

        boolean isMockLocation = false;
        // Up to API level 22, mocking is a global secure setting and any non-zero value counts as
        // enabled; a missing setting reads as the default 0.
        if (Build.VERSION.SDK_INT <= 22) {
            isMockLocation = !(Settings.Secure.getInt(context.getContentResolver(),
                    Settings.Secure.ALLOW_MOCK_LOCATION, 0) == 0);
        } else {
            LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            if (locationManager == null)
                return isMockLocation;
            // addTestProvider throws SecurityException unless this app may mock locations, so
            // reaching the end means mocking is possible. On success the test GPS provider is
            // removed again.
            try {
                // The test provider copies the real GPS provider's properties when one exists;
                // otherwise a fine-accuracy, high-power GPS profile is used.
                LocationProvider provider = locationManager.getProvider(LocationManager.GPS_PROVIDER);
                if (provider != null) {
                    locationManager.addTestProvider(provider.getName(), provider.requiresNetwork(),
                            provider.requiresSatellite(), provider.requiresCell(), provider.hasMonetaryCost(), provider.supportsAltitude(),
                            provider.supportsSpeed(), provider.supportsBearing(), provider.getPowerRequirement(), provider.getAccuracy());
                } else {
                    locationManager.addTestProvider(LocationManager.GPS_PROVIDER, true, true,
                            false, false, true, true, true, Criteria.POWER_HIGH, Criteria.ACCURACY_FINE);
                }
                locationManager.setTestProviderEnabled(LocationManager.GPS_PROVIDER, true);
                locationManager.setTestProviderStatus(LocationManager.GPS_PROVIDER, LocationProvider.AVAILABLE, null, System.currentTimeMillis());
                isMockLocation = true;
                locationManager.removeTestProvider(LocationManager.GPS_PROVIDER);
            } catch (SecurityException e) {
                try {
                    LocationProvider provider = locationManager.getProvider(LocationManager.GPS_PROVIDER);
                    if (provider != null && (provider.getPowerRequirement() <= 1 || !provider.requiresSatellite())) {
                        isMockLocation = true;
                    }
                } catch (SecurityException e1) {
                    isMockLocation = false;
                }
            }
        }
        return isMockLocation;

    }

    /**
     * Returns true as soon as an installed package's name matches one of the two listed names; a
     * null package list or no match gives false. Flags 0 requests only basic package info, which
     * is enough for the name check.
     */
    public static boolean hasFakeLocationApp(Context context) {

        List<String> packageNames = new ArrayList<>();
        packageNames.add("io.xudwoftencentmm");
        packageNames.add("com.deniu.multi");
        PackageManager packageManager = context.getPackageManager();
        List<PackageInfo> list = packageManager.getInstalledPackages(0);
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                PackageInfo packageInfo = list.get(i);
                String packageName = packageInfo.packageName;
                if(packageNames.contains(packageName)) {
                    return true;
                }
            }
        }

        return false;

    }
}
