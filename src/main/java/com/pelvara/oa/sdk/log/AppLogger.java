/*
 * Logging front over android.util.Log. The many names are aliases that forward to a few methods,
 * and each of those checks sEnabled.
 */
package com.pelvara.oa.sdk.log;

import android.util.Log;

/**
 * Application log: every method writes one line to the Android log under the given tag.
 */
public class AppLogger {

    /**
     * This public mutable flag can be set to false anywhere to silence every method in this class.
     */
    public static boolean sEnabled = true;

    /**
     * This logs at debug level through d.
     */
    public static void log(String tag, String msg) {
        d(tag, msg);
    }

    public static void log(String tag, String msg, Throwable tr) {
        // String.valueOf turns a null message into the text "null" before it reaches Log.
        if (sEnabled) Log.d(tag, String.valueOf(msg), tr);
    }

    public static void d(String tag, String msg) {
        if (sEnabled) Log.d(tag, String.valueOf(msg));
    }

    public static void debug(String tag, String msg) {
        d(tag, msg);
    }

    public static void debug(String tag, String msg, Throwable tr) {
        log(tag, msg, tr);
    }

    public static void verbose(String tag, String msg) {
        if (sEnabled) Log.v(tag, String.valueOf(msg));
    }

    public static void info(String tag, String msg) {
        if (sEnabled) Log.i(tag, String.valueOf(msg));
    }

    /**
     * This logs at info level, not debug.
     */
    public static void logMessage(String tag, String msg) {
        info(tag, msg);
    }

    public static void warn(String tag, String msg) {
        if (sEnabled) Log.w(tag, String.valueOf(msg));
    }

    public static void warn(String tag, String msg, Throwable tr) {
        if (sEnabled) Log.w(tag, String.valueOf(msg), tr);
    }

    public static void e(String tag, String msg) {
        if (sEnabled) Log.e(tag, String.valueOf(msg));
    }

    public static void error(String tag, String msg) {
        e(tag, msg);
    }

    public static void error(String tag, String msg, Throwable tr) {
        if (sEnabled) Log.e(tag, String.valueOf(msg), tr);
    }

    /**
     * This forwards to error with the throwable, so the stack trace is logged too.
     */
    public static void logError(String tag, String msg, Throwable tr) {
        error(tag, msg, tr);
    }
}
