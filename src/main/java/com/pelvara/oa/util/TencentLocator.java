package com.pelvara.oa.util;

import android.content.Context;

/**
 * Locator for the Tencent map, whose coordinates (GCJ-02) are the ones NetworkLocator reports.
 */
public class TencentLocator extends NetworkLocator {

    public TencentLocator(Context context) {
        super(context);
    }
}
