package com.pelvara.app.oa.attendance;

import android.location.Address;
import android.location.Geocoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The platform's geocoder as the field tests set it (@Config(shadows = PlaceNames.class)): the
 * address a test names is what the phone's geocoder gives for any fix.
 */
@Implements(Geocoder.class)
public class PlaceNames {

    private static final List<Address> places = new ArrayList<>();

    /**
     * The geocoder names this address: "浙江省", "杭州市", "西湖区", the street and number.
     */
    public static void set(String province, String city, String district, String street) {
        Address address = new Address(Locale.CHINA);
        address.setAdminArea(province);
        address.setLocality(city);
        address.setSubLocality(district);
        address.setFeatureName(street);
        address.setAddressLine(0, province + city + district + street);
        places.clear();
        places.add(address);
    }

    @Implementation
    protected static boolean isPresent() {
        return true;
    }

    @Implementation
    protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
        return new ArrayList<>(places);
    }

    @Resetter
    public static void reset() {
        places.clear();
    }
}
