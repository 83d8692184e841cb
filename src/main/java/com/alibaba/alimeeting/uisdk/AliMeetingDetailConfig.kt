/*
 * Holds the meeting details a join needs, given up front or fetched from a data source.
 */
package com.alibaba.alimeeting.uisdk

import java.io.Serializable

/**
 * Every field defaults to an empty string, except rateLink, which may stay null.
 */
data class AliMeetingDetailConfig(
        val meetingAppId: String = "",
        val meetingToken: String = "",
        val meetingDomain: String = "",
        val meetingCode: String = "",
        val meetingUUID: String = "",
        val memberUUID: String = "",
        val rateLink: String? = null
) : Serializable
