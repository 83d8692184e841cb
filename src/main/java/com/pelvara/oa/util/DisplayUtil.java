/*
 * Converts a dp value to pixels by passing it straight to DensityUtils.dip2px.
 */
package com.pelvara.oa.util;

import android.content.Context;

import com.pelvara.oa.sdk.utils.DensityUtils;

public class DisplayUtil {

    public static int dip2px(Context context, float dpValue) {
        return DensityUtils.dip2px(context, dpValue);
    }
}
