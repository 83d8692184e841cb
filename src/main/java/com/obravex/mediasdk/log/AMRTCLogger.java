/*
 * Every log method follows the same pattern. It reads the volatile printer once into a local, then
 * either hands the call to that printer or falls back to the android.util.Log method of the same
 * level. init may be called at any time, and passing null returns output to logcat.
 */
package com.obravex.mediasdk.log;

import android.util.Log;

import java.util.Map;

/**
 * Logging of the media SDK. Output goes to the printer set by init, or to logcat while none is set.
 */
public class AMRTCLogger {

    /**
     * Volatile so that a printer set by init on one thread is seen by loggers on other threads.
     * Each method copies it to a local because a second read after the null check could see null.
     */
    private static volatile AMRTCLoggerPrinter sPrinter;

    public static void init(AMRTCLoggerPrinter printer) {
        sPrinter = printer;
    }

    public static void debug(String tag, String msg) {
        AMRTCLoggerPrinter printer = sPrinter;
        if (printer != null) {
            printer.printDebug(tag, msg);
        } else {
            Log.d(tag, msg);
        }
    }

    public static void info(String tag, String msg) {
        AMRTCLoggerPrinter printer = sPrinter;
        if (printer != null) {
            printer.printInfo(tag, msg);
        } else {
            Log.i(tag, msg);
        }
    }

    public static void warn(String tag, String msg) {
        AMRTCLoggerPrinter printer = sPrinter;
        if (printer != null) {
            printer.printWarn(tag, msg);
        } else {
            Log.w(tag, msg);
        }
    }

    public static void error(String tag, String msg) {
        // Delegates with a null throwable, which both Log.e and printError receive unchanged.
        error(tag, msg, null);
    }

    public static void error(String tag, String msg, Throwable e) {
        AMRTCLoggerPrinter printer = sPrinter;
        if (printer != null) {
            printer.printError(tag, msg, e);
        } else {
            Log.e(tag, msg, e);
        }
    }

    public static void event(String module, String event, Map<String, String> params) {
        AMRTCLoggerPrinter printer = sPrinter;
        if (printer != null) {
            printer.printEvent(module, event, params);
        } else {
            // Logcat has no event channel, so the event name and the map's toString, e.g. "join
            // {room=1}", go out as one info line with the module as tag.
            Log.i(module, event + " " + params);
        }
    }
}
