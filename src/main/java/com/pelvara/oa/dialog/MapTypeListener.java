package com.pelvara.oa.dialog;

/**
 * The map/locator picked in a {@link MapTypeDialog}: 1 network (AMap) locating, 2 Baidu, 4 Tencent.
 */
public interface MapTypeListener {
    void onMapVendorSelected(int vendor);
}
