/*
 * Holds the settings for one meeting as constructor properties, with no logic and no checks on the
 * values it is given.
 */
package com.obravex.meeting.impl.initialize

import android.content.Context
import com.obravex.mediasdk.connection.AMRTCMediaConnectionMode
import com.obravex.meeting.api.logger.AMSDKLoggerPrinter
import com.obravex.meeting.api.render.AMSDKEglBase

/**
 * Only connectionMode can be reassigned after construction; forceTurn, authToken, loggerPrinter
 * and participantLimit accept null. This is not a data class, so equality is by identity.
 */
class AMSDKCommonMeetingConfig(
    val context: Context,
    val meetingId: String,
    val elgBase: AMSDKEglBase,
    val enableAudio: Boolean,
    val enableVideo: Boolean,
    val autoJoin: Boolean,
    val recordingEnabled: Boolean,
    val forceTurn: Boolean?,
    val retryCount: Int,
    val authToken: String?,
    val timeoutMillis: Int,
    val originalConfigs: Map<String, Any?>,
    var connectionMode: AMRTCMediaConnectionMode,
    val loggerPrinter: AMSDKLoggerPrinter?,
    val muteOnJoin: Boolean,
    val showStats: Boolean,
    val useLegacyMode: Boolean,
    val clientType: String,
    val participantLimit: Int?,
    val screenShare: Boolean,
    val debugMode: Boolean,
)
