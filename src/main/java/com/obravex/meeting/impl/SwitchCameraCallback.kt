/*
 * Completes a camera switch. It clears the manager's switching flag, re-checks the local stream
 * render on the main thread with the current render config, then forwards the result to the
 * optional callback.
 */
package com.obravex.meeting.impl

import com.obravex.mediasdk.rtc.AMRTCMediaFactory
import com.obravex.meeting.impl.member.AMSDKInternalMeetingClient
import com.obravex.meeting.impl.utils.AMSDKSchedulerUtils

class SwitchCameraCallback(
    private val manager: AMSDKMeetingManagerImpl,
    private val back: AMRTCMediaFactory.SwitchDeviceCallBack?
) : AMRTCMediaFactory.SwitchDeviceCallBack {

    override fun onDeviceSwitchCompleted(success: Boolean, code: Int, message: String?) {
        // The flag is cleared whether or not the switch succeeded, before any other step.
        manager.isSwitchingCamera.set(false) // mark switch process complete
        AMSDKSchedulerUtils.scheduleOnMainThread{
            (manager.getPublisherClient() as? AMSDKInternalMeetingClient)?.getMediaStream()?.checkLocalStreamRender(manager.meetingConfigs.localRenderConfig)
        }
        // This forward runs on the calling thread and may finish before the scheduled render check
        // does.
        back?.onDeviceSwitchCompleted(success, code, message)
    }

}
