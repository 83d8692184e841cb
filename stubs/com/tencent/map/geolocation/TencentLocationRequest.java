package com.tencent.map.geolocation;

/**
 * Stand-in for TencentLocationRequest of the Tencent location SDK, which no registry serves: how
 * often, and with how much detail, a TencentLocationManager reports.
 */
public class TencentLocationRequest {
    long interval = 10000;
    int requestLevel;

    private TencentLocationRequest() {
    }

    public static TencentLocationRequest create() {
        return new TencentLocationRequest();
    }

    /**
     * Milliseconds between reports; 0 reports once.
     */
    public TencentLocationRequest setInterval(long interval) {
        this.interval = interval;
        return this;
    }

    public TencentLocationRequest setRequestLevel(int requestLevel) {
        this.requestLevel = requestLevel;
        return this;
    }
}
