/*
 * Bundles the local user id, meeting code and all participant ids.
 */
package com.alibaba.alimeeting.uisdk

class AliMeetingBrief(val userId: String, val meetingCode: String, val allUserIds: List<String>)
