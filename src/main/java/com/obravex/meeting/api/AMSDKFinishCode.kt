package com.obravex.meeting.api

/**
 * Why a joined meeting finished, delivered through AMSDKMeetingCallBack.onFinished.
 */
enum class AMSDKFinishCode {
    NORMAL_QUIT,
    HANGUP_BY_SELF,
    HANGUP_BY_SERVER,
    REMOVED_FROM_MEETING,
    MEETING_CANCELLED,
    SIGNALING_ERROR,
    SIGNALING_CONNECT_FAILED,
    ICE_CONNECT_FAILED
}
