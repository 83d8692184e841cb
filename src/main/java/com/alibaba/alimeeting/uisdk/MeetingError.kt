package com.alibaba.alimeeting.uisdk

/**
 * Errors the meeting screen shows: a meeting code that gives no meeting, a failed request, and
 * every other error of the meeting SDK.
 */
enum class MeetingError {
    INVALID_MEETING_CODE,
    NETWORK_ERROR,
    UNCONCERNED_ERROR
}
