package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.search.core.SearchResult;

/**
 * Stand-in for ReverseGeoCodeResult of the Baidu map SDK, which no registry serves: the address of a point.
 */
public class ReverseGeoCodeResult extends SearchResult {
    public static class AddressComponent {
        public String province;
        public String city;
        public String district;
    }

    private String address;
    private int cityCode;
    private AddressComponent addressDetail = new AddressComponent();

    public String getAddress() {
        return address;
    }

    public int getCityCode() {
        return cityCode;
    }

    public AddressComponent getAddressDetail() {
        return addressDetail;
    }
}
