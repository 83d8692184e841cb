package com.baidu.mapapi.map;

import android.os.Bundle;

/**
 * Stand-in for Overlay of the Baidu map SDK, which no registry serves: a thing drawn on the map.
 */
public class Overlay {
    boolean visible = true;
    int zIndex;
    private Bundle extraInfo;

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public void setExtraInfo(Bundle extraInfo) {
        this.extraInfo = extraInfo;
    }

    public Bundle getExtraInfo() {
        return extraInfo;
    }
}
