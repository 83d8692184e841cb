package com.alibaba.alimeeting.uisdk

/**
 * Bundles the local user id, meeting code and all user ids for AliMeetingUiController.show.
 */
class AliMeetingBrief(private val userId: String, private val meetingCode: String, private val allUserIds: List<String>)
