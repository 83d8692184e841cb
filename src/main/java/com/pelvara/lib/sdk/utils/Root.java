package com.pelvara.lib.sdk.utils;

import android.os.Build;

import java.io.File;

/**
 * Tells whether the device is rooted: a test-keys build or an su binary on a usual path.
 */
public class Root {

    private static final String[] SU_PATHS = {"/system/bin/su", "/system/xbin/su", "/sbin/su", "/system/sd/xbin/su",
            "/system/bin/failsafe/su", "/data/local/su", "/data/local/xbin/su", "/data/local/bin/su", "/su/bin/su"};

    public boolean isRooted() {
        String tags = Build.TAGS;
        if (tags != null && tags.contains("test-keys")) {
            return true;
        }
        for (String path : SU_PATHS) {
            if (new File(path).exists()) {
                return true;
            }
        }
        return false;
    }
}
