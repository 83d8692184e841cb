/*
 * Serializable place record holding coordinates, address parts, accuracy, a vendor code and a
 * current-location flag. It can be copied with clone.
 */
package com.pelvara.app.oa.outdoor.model;

import java.io.Serializable;

/**
 * 一个位置: 坐标, 地址, 精度(米) 和坐标所属的地图(mapVendor 1 百度, 2 高德, 4 腾讯)。
 * isLocation 为是否是定位得到的当前位置
 */
public class PoiData implements Serializable, Cloneable {
    public double latitude;
    public double longitude;
    public String province;
    public String city;
    public String cityCode;
    public String district;
    public String addressTitle;
    public String addressDetail;
    public float accuracy;
    public int mapVendor;
    public boolean isLocation;

    @Override
    public Object clone() {
        try {
            return super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }
}
