/*
 * Converts between dp, sp and pixels using display density.
 */
package com.lanritor.libzxing;

import android.content.Context;
import android.content.res.Resources;

/**
 * Size conversions.
 */
public class Utils {

    public static int dp2px(float dp) {
        // Adding 0.5 rounds to nearest, e.g. 10dp at density 2.75 gives 27.5+0.5, so 28px. It uses
        // system resources, so no context is needed.
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }

    public static int px2sp(Context context, float px) {
        // scaledDensity includes the user's font scale, so the same px gives a different sp when
        // the font size changes.
        return (int) (px / context.getResources().getDisplayMetrics().scaledDensity + 0.5f);
    }
}
