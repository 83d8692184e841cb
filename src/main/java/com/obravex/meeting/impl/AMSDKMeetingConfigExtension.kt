package com.obravex.meeting.impl

/**
 * 会议配置
 */
internal object AMSDKMeetingConfigExtension
