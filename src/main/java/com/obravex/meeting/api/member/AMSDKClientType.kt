/*
 * Kind of meeting client: user, meeting room, screen share or MCU.
 */
package com.obravex.meeting.api.member

enum class AMSDKClientType {
    TYPE_USER,
    TYPE_MEETING_ROOM,
    TYPE_SCREEN_SHARE,
    TYPE_MCU
}
