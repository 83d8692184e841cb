package com.obravex.meeting.api

/**
 * Network grade of a client, from GRADE_ZERO (no network) to GRADE_FIVE (best); the order of the
 * constants is the order of the grades.
 */
enum class AMSDKNetworkQuality {
    GRADE_ZERO,
    GRADE_ONE,
    GRADE_TWO,
    GRADE_THREE,
    GRADE_FOUR,
    GRADE_FIVE
}
