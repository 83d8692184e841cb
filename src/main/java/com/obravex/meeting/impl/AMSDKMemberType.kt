package com.obravex.meeting.impl

/**
 * Kind of meeting member; innerCode is the member type number the status channel uses.
 */
enum class AMSDKMemberType(val innerCode: Int) {
    MEMBER_INNER(1),
    MEMBER_MEETING_ROOM(2),
    MEMBER_OUTER(3)
}
