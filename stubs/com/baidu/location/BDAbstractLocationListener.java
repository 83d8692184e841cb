package com.baidu.location;

/**
 * Stand-in for BDAbstractLocationListener of the Baidu location SDK, which no registry serves.
 */
public abstract class BDAbstractLocationListener {
    public abstract void onReceiveLocation(BDLocation location);
}
