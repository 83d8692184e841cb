/*
 * Carries setup values for the IAMSDKHTTPMeetingConfig contract; roomUuid, the nullable network
 * client and the nullable params are public properties, and getCommonConfig returns the common
 * config unchanged.
 */
package com.obravex.meeting.impl.initialize

import com.alibaba.fastjson.JSONObject
import com.obravex.meeting.api.network.AMSDKNetworkCallClient

/**
 * 会议初始化的配置
 */
class AMSDKRoomMeetingConfig(
    private val commonConfig: AMSDKCommonMeetingConfig,
    val roomUuid: String,
    private val roomId: Long,
    private val autoStart: Boolean,
    override val networkClient: AMSDKNetworkCallClient?,
    override val params: JSONObject?
): IAMSDKHTTPMeetingConfig {
    override fun getCommonConfig(): AMSDKCommonMeetingConfig {
        return commonConfig;
    }
}
