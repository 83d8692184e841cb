package com.lanritor.libzxing;

/**
 * App-wide setting of the scanner: who handles the texts it reads.
 */
public class ZxingConfig {

    private static OnZxingResultListener scanUtils;

    public static void setScanUtils(OnZxingResultListener listener) {
        scanUtils = listener;
    }

    public static OnZxingResultListener getScanUtils() {
        return scanUtils;
    }
}
