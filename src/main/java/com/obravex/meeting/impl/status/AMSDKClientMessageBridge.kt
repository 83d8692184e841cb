/*
 * Contract for a bridge holding one nullable observer that can connect and disconnect.
 */
package com.obravex.meeting.impl.status

/**
 * @title: AMSDKClientMessageBridge
 * @description: 消息通道接口
 */
internal interface AMSDKClientMessageBridge {

    fun setObserver(observer: AMSDKClientMessageObserver?)
    fun connect()
    fun disconnect()
}
