package com.pelvara.app.oa.outdoor.other.event;

import com.pelvara.app.oa.outdoor.model.PoiData;

/**
 * 位置搜索页选中了一个位置
 */
public class PoiSelectedEvent {
    public PoiData poiData;

    public PoiSelectedEvent(PoiData poiData) {
        this.poiData = poiData;
    }
}
