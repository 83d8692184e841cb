/*
 * Carries meeting setup values for the IAMSDKWSMeetingConfig contract: the common config, user id,
 * member uuid, token and domain are stored at construction, and each getter returns its value
 * unchanged, with no checks.
 */
package com.obravex.meeting.impl.initialize

/**
 * 会议初始化的配置
 */
class AMSDKMemberMeetingConfig(
    private val commonConfig: AMSDKCommonMeetingConfig,
    private val userId: String,
    private val memberUuid: String,
    private val meetingToken: String,
    private val meetingDomain: String,
    private val clientAppId: String
): IAMSDKWSMeetingConfig {
    override fun getCommonConfig(): AMSDKCommonMeetingConfig {
        return commonConfig
    }

    override fun getUserId(): String {
        return userId
    }

    override fun getMemberUuid(): String {
        return memberUuid
    }

    override fun getMeetingToken(): String {
        return meetingToken
    }

    override fun getMeetingDomain(): String {
        return meetingDomain
    }
}
