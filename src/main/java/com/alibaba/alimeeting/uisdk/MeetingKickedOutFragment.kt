/*
 * Finished-meeting screen whose reason text is the kicked-out message string.
 */
package com.alibaba.alimeeting.uisdk

class MeetingKickedOutFragment : MeetingFinishedFragment() {

    override fun getFinishReason(): String {
        return getString(R.string.meeting_message_kicked_out)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
