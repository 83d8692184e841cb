/*
 * Carries setup values for the IAMSDKHTTPMeetingConfig contract: a nullable userId, a nullable
 * network client and params, and a common config that getCommonConfig returns unchanged.
 */
package com.obravex.meeting.impl.initialize

import com.alibaba.fastjson.JSONObject
import com.obravex.meeting.api.network.AMSDKNetworkCallClient

/**
 * 会议初始化的配置
 */
class AMSDKUserMeetingConfig(
    private val commonConfig: AMSDKCommonMeetingConfig,
    val userId: String?,
    override val networkClient: AMSDKNetworkCallClient?,
    override val params: JSONObject?
): IAMSDKHTTPMeetingConfig{
    override fun getCommonConfig(): AMSDKCommonMeetingConfig {
        return commonConfig;
    }
}
