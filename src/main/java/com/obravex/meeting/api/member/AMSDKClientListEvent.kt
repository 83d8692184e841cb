package com.obravex.meeting.api.member

/**
 * EVENT_INIT carries the whole client list; EVENT_ADD and EVENT_REMOVE only the clients changed.
 */
enum class AMSDKClientListEvent {
    EVENT_INIT,
    EVENT_ADD,
    EVENT_REMOVE
}
