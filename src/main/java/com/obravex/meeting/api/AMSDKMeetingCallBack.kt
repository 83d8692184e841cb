/*
 * Listener for a meeting's lifecycle that also receives client status changes. Errors, messages,
 * client changes, leaving and finishing must be implemented, while status changes and joining have
 * empty defaults that implementers may skip.
 */
package com.obravex.meeting.api

import com.obravex.meeting.api.member.AMSDKClientStatusChangeListener
import com.obravex.meeting.api.member.AMSDKMeetingClient

interface AMSDKMeetingCallBack : AMSDKClientStatusChangeListener {
    /**
     * 有异常抛出
     */
    fun onError(code: AMSDKErrorCode, message: String?)

    fun onMessage(msg: String)

    /**
     * 客户端状态改变
     */
    fun onClientChanged(client: AMSDKMeetingClient, status: Boolean)

    fun onLeft()

    fun onFinished(code: AMSDKFinishCode, msg: String?)

    /**
     * 会议状态监听
     */
    fun onStatusChanged(status: AMSDKMeetingStatus) {
    }

    fun onJoined() {
    }
}
