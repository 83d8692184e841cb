/*
 * Reports true only when the external storage state is MEDIA_MOUNTED; hasSdCard and isAvailable
 * forward to that same check.
 */
package com.pelvara.oa.util;

import android.os.Environment;

/**
 * Whether shared external storage can be written.
 */
public class SdCardUtils {

    public static boolean isMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    public static boolean hasSdCard() {
        return isMounted();
    }

    public static boolean isAvailable() {
        return isMounted();
    }
}
