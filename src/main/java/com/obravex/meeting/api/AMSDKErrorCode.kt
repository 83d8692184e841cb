package com.obravex.meeting.api

/**
 * Why a meeting ended with an error, delivered through AMSDKMeetingCallBack.onError.
 */
enum class AMSDKErrorCode {
    INITIALIZE_FAILED,
    INVALID_INVOCATION,
    ILLEGAL_PARAMETERS,
    JOIN_MEETING_TIMEOUT,
    MEDIA_NEGOTIATION_FAILED,
    MEDIA_SERVER_CONNECT_FAILED,
    UNEXPECTED_STATUS
}
