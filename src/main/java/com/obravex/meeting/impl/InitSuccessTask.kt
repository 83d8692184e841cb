package com.obravex.meeting.impl

import com.obravex.meeting.impl.initialize.AMSDKMeetingInitializer

/**
 * Posted to the main thread once initialization succeeded: builds the media connection from the
 * result, which then reports success to the join call.
 */
internal class InitSuccessTask(
    private val initCallBack: MeetingInitCallBack,
    private val result: AMSDKMeetingInitializer.InitializeResult
) : () -> Unit {
    override fun invoke() {
        initCallBack.manager.initMediaConnection(result, initCallBack.callback)
    }
}
