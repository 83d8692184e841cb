package com.baidu.mapapi.map;

/**
 * Stand-in for UiSettings of the Baidu map SDK, which no registry serves.
 */
public class UiSettings {
    private boolean compassEnabled = true;

    public void setCompassEnabled(boolean enabled) {
        this.compassEnabled = enabled;
    }
}
