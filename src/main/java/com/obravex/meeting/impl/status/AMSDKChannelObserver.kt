package com.obravex.meeting.impl.status

/**
 * @title: AMSDKChannelObserver
 * @description: 消息通道的接收消息回调接口
 */
internal interface AMSDKChannelObserver {
    /**
     * @param topic 消息主题
     * @param response 消息体
     * @param reason 发送消息的客户端标识
     */
    fun onWsMessage(topic: String, response: AMSDKWSMessageResponse, reason: String)

    /**
     * 消息处理错误回调
     * @param topic 消息主题
     */
    fun onTopicError(topic: String)

    /**
     * 消息通道被静默关闭
     */
    fun onChannelClosed()

}
