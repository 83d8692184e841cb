package com.amap.api.col._3sl;

/**
 * One access point of a Wi-Fi scan as ll keeps it: BSSID a, SSID b and signal level c in dBm.
 */
public final class mq {
    public String a;
    public String b;
    public int c;
}
