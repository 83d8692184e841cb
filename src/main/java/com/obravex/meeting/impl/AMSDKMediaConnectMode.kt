package com.obravex.meeting.impl

/**
 * Value of the "connectionMode" join parameter: whether the client or the media server carries the
 * local stream in the session description.
 */
enum class AMSDKMediaConnectMode {
    CLIENT,
    SERVER
}
