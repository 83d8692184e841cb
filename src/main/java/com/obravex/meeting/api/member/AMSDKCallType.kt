package com.obravex.meeting.api.member

/**
 * The number a member is called on.
 */
enum class AMSDKCallType {
    CELL_PHONE,
    EXTENSION_PHONE
}
