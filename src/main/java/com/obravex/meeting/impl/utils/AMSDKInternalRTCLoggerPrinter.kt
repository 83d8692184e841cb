/*
 * Routes media SDK log output into the meeting SDK. Info, debug, warning and error messages go to
 * the logger, while records and events go to the monitor.
 */
package com.obravex.meeting.impl.utils

import com.obravex.mediasdk.log.AMRTCLoggerPrinter
import com.obravex.meeting.impl.loggor.AMSDKLogger

class AMSDKInternalRTCLoggerPrinter :
    AMRTCLoggerPrinter, AMSDKProguardKeep {

    /**
     * Only the key is recorded as progress, and tag and params are dropped. A null key records
     * nothing.
     */
    override fun printRecord(tag: String?, key: String?, params: MutableMap<String, String>?) {
        key?.let { AMSDKMonitor.recordProgress(it) }
    }

    override fun printInfo(tag: String, msg: String) {
        AMSDKLogger.logInfo(tag, msg)
    }

    override fun printDebug(tag: String, msg: String) {
        AMSDKLogger.logDebug(tag, msg)
    }

    override fun printWarn(tag: String, msg: String) {
        AMSDKLogger.logWarn(tag, msg)
    }

    override fun printError(tag: String, msg: String, e: Throwable?) {
        AMSDKLogger.logErrorWithThrowable(tag, msg, e)
    }

    override fun printEvent(module: String, event: String, map: MutableMap<String, String>?) {
        AMSDKMonitor.reportEvent(module, event, map, false)
    }
}
