/*
 * Receives the outcome of meeting initialization. On success it copies the configs and action
 * handler into the manager, tags the monitor with the meeting identifiers, and schedules
 * InitSuccessTask on the main thread. On failure it reports an sdkInitError event and passes the
 * message to the caller's callback. A success that arrives after the meeting is already joined
 * changes nothing.
 */
package com.obravex.meeting.impl

import com.obravex.meeting.api.AMSDKActionCallBack
import com.obravex.meeting.impl.initialize.AMSDKMeetingInitializer
import com.obravex.meeting.impl.initialize.IAMSDKBaseMeetingConfig
import com.obravex.meeting.impl.loggor.AMSDKLogger
import com.obravex.meeting.impl.utils.AMSDKMonitor
import com.obravex.meeting.impl.utils.AMSDKSchedulerUtils

class MeetingInitCallBack(internal val manager: AMSDKMeetingManagerImpl,
                          internal val callback: AMSDKActionCallBack
) : AMSDKMeetingInitializer.InitializeCallBack {
     override fun onSuccess(initConfig: IAMSDKBaseMeetingConfig, result: AMSDKMeetingInitializer.InitializeResult) {
        if (manager.isMeetingJoined()) {
            // join already completed, and init-s ignored
            return
        }
        AMSDKLogger.logDebug("AMSDKMeetingManager", "init meeting success, configs:${result.meetingConfigs}")
        manager.meetingConfigs = result.meetingConfigs //会议配置
        // The context comes from the init config, not the result. It is set after meetingConfigs
        // is replaced, so it lands on the new object.
        manager.meetingConfigs.context = initConfig.getCommonConfig().context
        manager.meetingActionHandler = result.actionHandler
        AMSDKMonitor.setMeetingInfo(manager.meetingConfigs.roomId?.toString(), manager.meetingConfigs.meetingId,
            manager.meetingConfigs.uuid, manager.meetingConfigs.mcu)
        AMSDKSchedulerUtils.scheduleOnMainThread(InitSuccessTask(this, result))
    }

    override fun onFailure(errorCode: String, msg: String) {
        AMSDKMonitor.reportEvent("conference", "sdkInitError", mapOf(
            "causeCode" to errorCode,
            "msg" to msg
        ))
        callback.onError(msg)
    }
}
