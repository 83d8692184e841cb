/*
 * Declares a source-retained marker annotation that defines no constants of its own.
 */
package com.obravex.meeting.impl.member

@Retention(AnnotationRetention.SOURCE)
@Target(
    AnnotationTarget.FIELD,
    AnnotationTarget.FUNCTION,
    AnnotationTarget.LOCAL_VARIABLE
)
annotation class AMSDKMeetingRoomType
