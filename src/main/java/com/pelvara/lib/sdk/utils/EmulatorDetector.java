/*
 * Decides whether the app runs on an emulator by matching Build fields against values that
 * emulator images set, and any one match counts. with returns one shared instance, made on its
 * first call. detect runs the check on a new thread and calls the listener on that thread, so UI
 * work in the callback must be posted to the main thread. getCheckInfo returns the same fields as
 * text.
 */
package com.pelvara.lib.sdk.utils;

import android.content.Context;
import android.os.Build;

/**
 * Tells an emulator from a device by the build properties that emulator images set.
 */
public class EmulatorDetector {

    public interface OnEmulatorDetectorListener {
        void onDetected(boolean isEmulator);
    }

    private static EmulatorDetector instance;

    private EmulatorDetector() {
    }

    public static EmulatorDetector with(Context context) {
        if (instance == null) {
            instance = new EmulatorDetector();
        }
        return instance;
    }

    /**
     * Checks on a background thread and reports there.
     */
    public void detect(final OnEmulatorDetectorListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                listener.onDetected(isEmulator());
            }
        }, "emulator-detector").start();
    }

    public boolean isEmulator() {
        // The checks are joined by ||, so one matching field is enough. For example, a model of
        // "Android SDK built for x86" returns true from the model check alone, whatever the other
        // fields hold.
        return Build.FINGERPRINT.startsWith("generic")
                || Build.FINGERPRINT.startsWith("unknown")
                || Build.MODEL.contains("google_sdk")
                || Build.MODEL.contains("Emulator")
                || Build.MODEL.contains("Android SDK built for")
                || Build.MANUFACTURER.contains("Genymotion")
                || (Build.BRAND.startsWith("generic") && Build.DEVICE.startsWith("generic"))
                || "google_sdk".equals(Build.PRODUCT)
                || Build.PRODUCT.startsWith("sdk")
                || Build.PRODUCT.contains("vbox86")
                || "goldfish".equals(Build.HARDWARE)
                || "ranchu".equals(Build.HARDWARE);
    }

    /**
     * The build properties the check looked at, for the user to report.
     */
    public String getCheckInfo() {
        return "FINGERPRINT: " + Build.FINGERPRINT
                + "\nMODEL: " + Build.MODEL
                + "\nMANUFACTURER: " + Build.MANUFACTURER
                + "\nBRAND: " + Build.BRAND
                + "\nDEVICE: " + Build.DEVICE
                + "\nPRODUCT: " + Build.PRODUCT
                + "\nHARDWARE: " + Build.HARDWARE;
    }
}
