package com.pelvara.app.oa.outdoor.other.event;

import com.pelvara.app.oa.outdoor.model.PoiData;

/**
 * 选择位置页确定了位置
 */
public class LocationConfirmedEvent {
    public PoiData poiData;

    public LocationConfirmedEvent(PoiData poiData) {
        this.poiData = poiData;
    }
}
