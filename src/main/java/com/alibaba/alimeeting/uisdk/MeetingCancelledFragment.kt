/*
 * Finished-meeting screen whose reason text is the cancelled-meeting message string.
 */
package com.alibaba.alimeeting.uisdk

class MeetingCancelledFragment : MeetingFinishedFragment() {

    override fun getFinishReason(): String {
        return getString(R.string.meeting_message_cancelled)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
