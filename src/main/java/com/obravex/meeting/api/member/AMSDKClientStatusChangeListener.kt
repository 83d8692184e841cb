package com.obravex.meeting.api.member

/**
 * 设置与会者状态监听回调
 */
interface AMSDKClientStatusChangeListener {

    /**
     * 与会者状态改变
     *
     * @param client：指定与会者
     * @param statusChange: 状态
     */
    fun onClientStatusChanged(client: AMSDKMeetingClient, statusChange: AMSDKStatusEvent)

    /**
     * 与会者数量改变
     * @param clients: 与会者
     * @param listChange 前面列表是全量列表，这个地方是变量列表
     */
    fun onClientListChanged(clients: List<AMSDKMeetingClient>, listChange: AMSDKClientListEvent)
}
