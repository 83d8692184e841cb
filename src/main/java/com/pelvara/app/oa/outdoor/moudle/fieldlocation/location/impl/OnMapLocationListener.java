package com.pelvara.app.oa.outdoor.moudle.fieldlocation.location.impl;

import com.amap.api.location.AMapLocation;
import com.baidu.location.BDLocation;
import com.tencent.map.geolocation.TencentLocation;

/**
 * Results of an ILocation. A fix fills exactly one of the three locations: Baidu (vendor 1), AMap
 * (2) or Tencent (4); errors carry that vendor, its error code and message.
 */
public interface OnMapLocationListener {
    void onLocationStart();

    void onLocationChanged(BDLocation bdLocation, AMapLocation aMapLocation, TencentLocation tencentLocation);

    void onErrorLocation(int vendor, int errorCode, String message);
}
