package com.baidu.location;

/**
 * Stand-in for BDLocationListener of the Baidu location SDK, which no registry serves.
 */
public interface BDLocationListener {
    void onReceiveLocation(BDLocation location);
}
