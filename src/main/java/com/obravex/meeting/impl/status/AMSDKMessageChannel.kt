package com.obravex.meeting.impl.status

/**
 * @title: AMSDKMessageChannel
 * @description: 消息通道
 */
internal interface AMSDKMessageChannel {

    /**
     * 连接消息通道
     */
    fun connect()

    /**
     * 主动断开消息通道
     */
    fun disconnect(force: Boolean = true)

    /**
     * 重连消息通道
     */
    fun reconnect()

    /**
     * 关闭消息通道
     * 关闭消息通道，之后如果需要继续使用，需要调用connect() 方法重新创建
     */
    fun close()

    /**
     * 发送信令消息
     * @param msgBody 消息体
     * @param callBack 发送结果回调
     */
    fun sendMessage(msgBody: AMSDKChannelMsgBody, callBack: AMSDKMessageCallBack?)


    /**
     * 注册消息回调观察者
     * @param observer 观察者
     */
    fun addObserver(observer: AMSDKChannelObserver?)

    /**
     * 取消注册消息回调观察者
     * @param observer 观察者
     */
    fun removeObserver(observer: AMSDKChannelObserver?)
}
