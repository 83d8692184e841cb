/*
 * Extends the base config with non-null user, member, token and domain getters.
 */
package com.obravex.meeting.impl.initialize

interface IAMSDKWSMeetingConfig : IAMSDKBaseMeetingConfig {
    fun getUserId(): String

    fun getMemberUuid(): String
    fun getMeetingToken(): String
    fun getMeetingDomain(): String
}
