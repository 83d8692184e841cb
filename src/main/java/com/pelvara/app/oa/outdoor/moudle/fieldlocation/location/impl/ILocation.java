/*
 * Lifecycle contract for a location source that reports fixes to a listener.
 */
package com.pelvara.app.oa.outdoor.moudle.fieldlocation.location.impl;

public interface ILocation {
    void setListener(OnMapLocationListener listener);
    void init();
    void start();
    void stop();
    void destory();
}
