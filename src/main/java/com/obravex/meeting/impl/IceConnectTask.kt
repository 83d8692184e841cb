/*
 * Declares a singleton object with no members, state or behavior.
 */
package com.obravex.meeting.impl

import com.obravex.meeting.impl.utils.AMSDKMonitor

/**
 * Runs as a no-argument task that records an ICE connect progress mark, then starts the manager's
 * media connection if it exists.
 */
internal class IceConnectTask(private val handler: AMSDKMeetingManagerImpl.ConferenceCallBackHandler) : Function0<Unit> {
    override fun invoke() {
        AMSDKMonitor.recordProgress("meeting.iceConnect")
        handler.manager.mediaConnection?.connect()
    }

}
