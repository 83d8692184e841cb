/*
 * Receives bridge events: connection up or down, member-list changes tagged with an AMSDK_TYPE_*
 * code, device changes and raw messages.
 */
package com.obravex.meeting.impl.status

import com.obravex.meeting.impl.member.AMSDKDeviceMsg
import com.obravex.meeting.impl.member.AMSDKUserMsg

internal interface AMSDKClientMessageObserver {
    fun onConnected()
    fun onDisconnected()
    fun onUserListChanged(type: Int, userMsgs: List<AMSDKUserMsg>)
    fun onDeviceChanged(devMsg: AMSDKDeviceMsg, type: Boolean)
    fun onMessage(msg: String)
}
