/*
 * Gives the pixel count for a dp value, passing it unchanged to DensityUtils.dip2px.
 */
package com.pelvara.oa.util;

import android.content.Context;

import com.pelvara.oa.sdk.utils.DensityUtils;

public class DisplayUtils {

    public static int dpToPx(Context context, float dpValue) {
        return DensityUtils.dip2px(context, dpValue);
    }
}
