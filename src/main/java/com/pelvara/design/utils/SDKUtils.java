/*
 * Reports the device's platform API level, read from Build.VERSION.SDK_INT.
 */
package com.pelvara.design.utils;

import android.os.Build;

/**
 * Platform version helpers.
 */
public class SDKUtils {

    public static int getSdkVersion() {
        return Build.VERSION.SDK_INT;
    }
}
