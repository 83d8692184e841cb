package com.tencent.map.geolocation;

/**
 * Stand-in for TencentPoi of the Tencent location SDK, which no registry serves: a place near a
 * location.
 */
public interface TencentPoi {
    String getAddress();
}
