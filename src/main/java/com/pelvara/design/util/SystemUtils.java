/*
 * Returns the running device's API level from Build.VERSION.SDK_INT.
 */
package com.pelvara.design.util;

import android.os.Build;

/**
 * Platform version helpers.
 */
public class SystemUtils {

    public static int getSdkVersion() {
        return Build.VERSION.SDK_INT;
    }
}
