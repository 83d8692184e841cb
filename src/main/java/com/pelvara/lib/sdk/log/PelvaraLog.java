/*
 * Every write method checks the static debug flag first, so while logging is off a call costs only
 * that check. Class tags become their simple names, the log overloads pass on to debug, and
 * error(Throwable) goes to logException. The format overloads fall back to the raw pattern when
 * formatting fails.
 */
package com.pelvara.lib.sdk.log;

import android.os.Build;
import android.os.Trace;
import android.util.Log;

import java.util.IllegalFormatException;

/**
 * Logcat wrapper. Nothing is written until enable() is called; the application enables it for
 * debug builds only. The "fmt" overloads format their message with String.format.
 */
public class PelvaraLog {

    /**
     * Off by default; each write method reads it at the moment of the call.
     */
    private static boolean debug;

    public static void enable() {
        debug = true;
    }

    public static void disable() {
        debug = false;
    }

    public static boolean isDebug() {
        return debug;
    }

    public static void verbose(String tag, String msg) {
        if (debug) {
            // String.valueOf logs a null message as the text "null".
            Log.v(tag, String.valueOf(msg));
        }
    }

    public static void debug(String msg) {
        debug("PelvaraLog", msg);
    }

    public static void debug(String tag, String msg) {
        if (debug) {
            Log.d(tag, String.valueOf(msg));
        }
    }

    public static void debug(Class<?> tag, String msg) {
        debug(tag.getSimpleName(), msg);
    }

    /**
     * Java chooses this overload only when arguments follow the pattern. debug(tag, "50%") with no
     * arguments goes to the two-string form and is not formatted.
     */
    public static void debug(String tag, String fmt, Object... args) {
        if (debug) {
            Log.d(tag, formatMessage(fmt, args));
        }
    }

    /**
     * Same level as debug.
     */
    public static void log(String msg) {
        debug("PelvaraLog", msg);
    }

    /**
     * Tagged with the class's simple name.
     */
    public static void log(Class<?> tag, String msg) {
        debug(tag.getSimpleName(), msg);
    }

    public static void log(String tag, String msg) {
        debug(tag, msg);
    }

    /**
     * Written at debug level, with the stack trace of tr.
     */
    public static void log(String tag, String msg, Throwable tr) {
        if (debug) {
            Log.d(tag, String.valueOf(msg), tr);
        }
    }

    public static void log(String tag, String fmt, Object... args) {
        debug(tag, fmt, args);
    }

    public static void info(String tag, String msg) {
        if (debug) {
            Log.i(tag, String.valueOf(msg));
        }
    }

    public static void info(Class<?> tag, String msg) {
        info(tag.getSimpleName(), msg);
    }

    public static void info(String tag, String fmt, Object... args) {
        if (debug) {
            Log.i(tag, formatMessage(fmt, args));
        }
    }

    public static void warn(String tag, String msg) {
        if (debug) {
            Log.w(tag, String.valueOf(msg));
        }
    }

    public static void warn(String tag, String msg, Throwable tr) {
        if (debug) {
            Log.w(tag, String.valueOf(msg), tr);
        }
    }

    public static void error(String msg) {
        error("PelvaraLog", msg);
    }

    /**
     * Unlike error(String, String, Throwable), this takes no tag or message of its own.
     */
    public static void error(Throwable tr) {
        logException(tr);
    }

    public static void error(Class<?> tag, String msg) {
        error(tag.getSimpleName(), msg);
    }

    public static void error(Class<?> tag, String msg, Throwable tr) {
        error(tag.getSimpleName(), msg, tr);
    }

    public static void error(String tag, String msg) {
        if (debug) {
            Log.e(tag, String.valueOf(msg));
        }
    }

    public static void error(String tag, String msg, Throwable tr) {
        if (debug) {
            Log.e(tag, String.valueOf(msg), tr);
        }
    }

    public static void error(String tag, String fmt, Object... args) {
        if (debug) {
            Log.e(tag, formatMessage(fmt, args));
        }
    }

    /**
     * Logs the throwable with its stack trace under the tag "Exception".
     */
    public static void logException(Throwable tr) {
        // A null throwable is skipped, and String.valueOf covers a throwable whose message is
        // null.
        if (debug && tr != null) {
            Log.e("Exception", String.valueOf(tr.getMessage()), tr);
        }
    }

    /**
     * Same as error(tag, msg, tr), with the given tag rather than "Exception".
     */
    public static void logException(String tag, String msg, Throwable tr) {
        error(tag, msg, tr);
    }

    /**
     * Opens a systrace section; every traceBegin must be closed by traceEnd on the same thread.
     */
    public static void traceBegin(String section) {
        // Trace exists from API 18. traceEnd makes the same checks, so a begin and its end stay
        // paired only while debug stays unchanged between them.
        if (debug && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            Trace.beginSection(section);
        }
    }

    public static void traceEnd(String section) {
        if (debug && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            // The section argument is not used, because endSection closes the innermost open
            // section on this thread.
            Trace.endSection();
        }
    }

    /**
     * A bad pattern or a missing or mismatched argument raises IllegalFormatException, and a null
     * pattern raises NullPointerException. Either way fmt is returned as is: format("%d", "x")
     * yields "%d".
     */
    private static String formatMessage(String fmt, Object... args) {
        try {
            return String.format(fmt, args);
        } catch (IllegalFormatException | NullPointerException e) {
            return fmt;
        }
    }
}
