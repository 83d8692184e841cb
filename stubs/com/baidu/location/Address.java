package com.baidu.location;

/**
 * Stand-in for Address of the Baidu location SDK, which no registry serves: the address parts of
 * a BDLocation.
 */
public class Address {
    public String address;
    public String province;
    public String city;
    public String cityCode;
    public String district;

    @Override
    public String toString() {
        return address == null ? "" : address;
    }
}
