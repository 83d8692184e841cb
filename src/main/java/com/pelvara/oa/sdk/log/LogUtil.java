package com.pelvara.oa.sdk.log;

/**
 * Short debug logging under a fixed tag, on top of AppLogger.
 */
public class LogUtil {

    private static final String TAG = "PelvaraOA";

    public static void debug(String msg) {
        AppLogger.d(TAG, msg);
    }

    public static void debug(String tag, String msg) {
        AppLogger.d(tag, msg);
    }

    public static void gifDebugLog(String tag, String msg) {
        AppLogger.d(tag, msg);
    }
}
