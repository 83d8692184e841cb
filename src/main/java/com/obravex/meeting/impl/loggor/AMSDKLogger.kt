/*
 * Routes SDK log lines and events through one process-wide object: init stores a printer and an
 * enabled flag, then installs an internal printer into AMRTCLogger. Each log call forwards to the
 * stored printer when there is one. Otherwise it writes to android.util.Log only if enabled is
 * true. Before init, printer is null and enabled is false, so every message is dropped.
 */
package com.obravex.meeting.impl.loggor

import android.util.Log
import com.alibaba.fastjson.JSON
import com.obravex.mediasdk.log.AMRTCLogger
import com.obravex.mediasdk.log.AMRTCLoggerPrinter
import com.obravex.meeting.api.logger.AMSDKLoggerPrinter
import com.obravex.meeting.impl.utils.AMSDKInternalRTCLoggerPrinter
import kotlin.jvm.JvmStatic

/**
 * AMSDK的日志管理类
 */
object AMSDKLogger {
    /**
     * Only used when no printer is set; it never silences a configured printer.
     */
    private var enabled = false
    private var printer: AMSDKLoggerPrinter? = null

    @JvmStatic
    fun init(printer: AMSDKLoggerPrinter, enabled: Boolean) {
        this.printer = printer
        this.enabled = enabled
        // A failure while setting up AMRTCLogger is printed and swallowed; printer and enabled are
        // already stored, so logging through this object still works.
        try {
            AMRTCLogger.init(
                AMSDKInternalRTCLoggerPrinter() as AMRTCLoggerPrinter
            )
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
    }

    @JvmStatic
    fun logInfo(tag: String, msg: String) {
        // Read once into a local so the null check and the call use the same reference, which also
        // lets Kotlin smart-cast the mutable property.
        val currentPrinter = printer
        if (currentPrinter != null) {
            currentPrinter.logInfo(tag, msg)
        } else {
            if (enabled) {
                Log.i(tag, msg)
            }
        }
    }

    @JvmStatic
    fun logDebug(tag: String, msg: String) {
        val currentPrinter = printer
        if (currentPrinter != null) {
            currentPrinter.logWarning(tag, msg)
        } else {
            if (enabled) {
                Log.d(tag, msg)
            }
        }
    }

    @JvmStatic
    fun logWarn(tag: String, msg: String) {
        val currentPrinter = printer
        if (currentPrinter != null) {
            currentPrinter.logDebug(tag, msg)
        } else {
            if (enabled) {
                Log.w(tag, msg)
            }
        }
    }

    @JvmStatic
    fun logError(tag: String, msg: String) {
        val currentPrinter = printer
        if (currentPrinter != null) {
            currentPrinter.logError(tag, msg, null as Throwable?)
        } else {
            if (enabled) {
                Log.e(tag, msg)
            }
        }
    }

    @JvmStatic
    fun logErrorWithThrowable(tag: String, msg: String, throwable: Throwable?) {
        val currentPrinter = printer
        if (currentPrinter != null) {
            currentPrinter.logError(tag, msg, throwable)
        } else {
            if (enabled) {
                Log.e(tag, msg, throwable)
            }
        }
    }

    @JvmStatic
    fun logEvent(module: String, event: String, map: Map<String, String?>?) {
        val currentPrinter = printer

        if (currentPrinter != null) {
            currentPrinter.logEvent(module, event, map as Map<String, String>?)
        } else {
            if (enabled) {
                Log.d(module, event + " params:" + JSON.toJSONString(map));
            }
        }
    }
}
