/*
 * Lets the host supply logging for info, warning, debug, error and named events with optional
 * parameters.
 */
package com.obravex.meeting.api.logger

interface AMSDKLoggerPrinter {

    fun logInfo(tag: String, msg: String)

    fun logError(tag: String, msg: String, e: Throwable?)

    fun logEvent(eventID: String, message: String, params: Map<String, String>?)

    fun logWarning(tag: String, msg: String)

    fun logDebug(tag: String, msg: String)
}
