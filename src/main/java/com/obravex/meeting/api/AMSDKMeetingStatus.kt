package com.obravex.meeting.api

enum class AMSDKMeetingStatus {
    STATUS_IDLE,
    STATUS_JOINING,
    STATUS_JOINED,
    /**
     * Joined, while the signaling channel is being connected again.
     */
    STATUS_REJOINING,
    STATUS_FINISHED,
    STATUS_ERROR
}
