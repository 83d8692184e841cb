/*
 * Property delegate that calls the manager's meetingCallback.onStatusChanged with the new status
 * after each assignment is stored. Assigning an equal value still fires the callback. The captured
 * argument is kept but never read.
 */
package com.obravex.meeting.impl

import com.obravex.meeting.api.AMSDKMeetingStatus
import kotlin.properties.ObservableProperty
import kotlin.reflect.KProperty

internal class MeetingStatusObserver(private val captured: Any?,
                                      initialValue: AMSDKMeetingStatus,
                                      private val impl: AMSDKMeetingManagerImpl
) : ObservableProperty<AMSDKMeetingStatus>(initialValue) {
    override fun afterChange(property: KProperty<*>, oldValue: AMSDKMeetingStatus, newValue: AMSDKMeetingStatus) {
        impl.meetingCallback.onStatusChanged(newValue)
    }

}
