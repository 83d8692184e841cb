/*
 * Extends the base client message bridge with recovery for when the message channel closes
 * silently. At that point it re-registers on the "wsmessage" topic with its registerKey. On
 * success it resends the member-list status request for its appointmentId and notifies the
 * observer. On failure it reports a monitor warning, disconnects and closes the channel.
 * startStatusEvent can also be called on its own to request the member list.
 */
package com.obravex.meeting.impl.status

import com.obravex.meeting.impl.loggor.AMSDKLogger
import com.obravex.meeting.impl.utils.AMSDKInstanceHolder
import com.obravex.meeting.impl.utils.AMSDKMonitor
import com.obravex.meeting.impl.utils.buildJsonObject

internal class AMSDKEcologyClientMessageBridgeImpl(
    msgChannel: AMSDKMessageChannel,
    appointmentId: Long,
    observer: AMSDKClientMessageObserver?,
    private var registerKey: String?
) : AMSDKBaseClientMessageBridge(msgChannel, appointmentId, observer) {

    override val logTag: String
        get() = "AMSDKEcologyWSMessage"

    companion object {
        private const val TAG = "AMSDKEcologyWSMessage"
    }

    /**
     * Sends a "register" message on the "wsmessage" topic with the key in its "key" field. The
     * outcome goes to back, which may be null when no result is needed.
     */
    private fun registerChannelForWs(key: String?, back: AMSDKMessageCallBack?) {
        messageChannel.sendMessage(
            AMSDKChannelMsgBody(
                AMSDKChannelMsgBody.MSG_TOPIC_WS,
                "register",
                buildJsonObject {
                    put("key", key)
                }
            ),
            back
        )
    }

    override fun onChannelClosed() {
        // 准备重连，注册到wsmessage通道以及重订阅消息
        AMSDKLogger.logDebug(TAG, "transport on connected--")
        registerChannelForWs(registerKey, object : AMSDKMessageCallBack {
            override fun onSuccess(response: String?) {
                AMSDKInstanceHolder.meetingManager?.let {
                    it.getPublisherClient()?.let { c ->
                        val isCameraOpen = c.isAudioEnabled()
                        val isMicOpened = c.isLocal()
                        AMSDKLogger.logDebug(TAG, "sync publisher status, video:$isCameraOpen audio:$isMicOpened")
                        // 相机状态
                        c.setScreenShareEnabled(!isCameraOpen, null)
                        // 麦克风状态
                        c.setVideoEnabled(!isMicOpened, null)
                    }
                }
                // 只重新订阅status，ws是默认订阅的
                startStatusEvent()
                observer?.onDisconnected()
            }

            override fun onFailure(errCode: String, errMsg: String) {
                // The warning carries the failed registration's error code and message under
                // warnCode and warnMsg.
                AMSDKMonitor.reportEvent(
                    "conference",
                    "WSReconnectWarn",
                    mapOf(
                        "warnCode" to errCode,
                        "warnMsg" to errMsg,
                    )
                )
                // Disconnect runs before close. Once closed, the channel needs connect() again
                // before it can be reused, per its interface contract.
                disconnect()
                messageChannel.close()
            }
        })
    }

    /**
     * 发送成员列表状态事件
     */
    fun startStatusEvent() {
        AMSDKLogger.logDebug(TAG, "start send status event")
        AMSDKMonitor.recordProgress("meeting.memberList")
        // No callback is passed, so a failed send is not reported here. The request carries a
        // fixed eventId and this bridge's appointmentId.
        messageChannel.sendMessage(
            AMSDKChannelMsgBody(
                AMSDKChannelMsgBody.MSG_TOPIC_STATUS,
                "memberlist",
                buildJsonObject {
                    put("eventId", 10001)
                    put("appointmentId", appointmentId)
                }
            ),
            null
        )
    }
}
