/*
 * Carries either a PoiData or a list position, set by whichever constructor is used; the other
 * field keeps its default of null or 0.
 */
package com.pelvara.app.oa.outdoor.other.event;

import com.pelvara.app.oa.outdoor.model.PoiData;

public class ODSelectLatLngEvent {
    private PoiData poiData;
    private int position;

    public ODSelectLatLngEvent(PoiData poiData) {
        this.poiData = poiData;
    }

    public ODSelectLatLngEvent(int position) {
        this.position = position;
    }

    public PoiData getPoiData() {
        return poiData;
    }

    public int getPosition() {
        return position;
    }
}
