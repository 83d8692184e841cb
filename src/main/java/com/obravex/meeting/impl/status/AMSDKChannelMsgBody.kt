/*
 * Request body sent over the message channel, made of a topic, an optional message type and
 * optional JSON content. The companion holds the topic strings, such as "wsmessage" for
 * registration.
 */
package com.obravex.meeting.impl.status

import com.alibaba.fastjson.JSONObject
import com.obravex.meeting.impl.utils.AMSDKProguardKeep

/**
 * @title: AMSDKChannelMsgBody
 * @description: 发送请求消息体
 */
internal class AMSDKChannelMsgBody(
    val topic: String,
    val msgType: String?,
    val content: JSONObject?
) : AMSDKProguardKeep {

    companion object {
        const val MSG_TOPIC_STATUS = "meeting_status"
        const val MSG_TOPIC_WS = "wsmessage"
        const val MSG_TOPIC_MEETING = "meeting"
        const val MSG_TOPIC_CONTROL = "meeting_control"
        const val MSG_TOPIC_MEDIA = "media"
    }
}
